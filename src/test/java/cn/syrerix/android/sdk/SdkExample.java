/*
 * Runs the SDK end to end in one test, with listeners that print instead of assert. It downloads
 * e1001 in HD into a videos folder and waits for a final status. It then plays the saved directory
 * offline in PlayVideoActivity mode 2, uploads a 64 KiB file of zeros and waits for a reply. Each
 * stage blocks on AppRun.until before the next starts, and the client is released at the end.
 */
package cn.syrerix.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.syrerix.android.sdk.callback.DownloadListener;
import cn.syrerix.android.sdk.callback.UploadListener;
import cn.syrerix.android.sdk.impl.DownloadData;
import cn.syrerix.android.sdk.impl.DownloadTask;
import cn.syrerix.android.sdk.impl.UploadData;
import cn.syrerix.android.sdk.view.PlayVideoActivity;
import cn.syrerix.android.sdk.view.VideoView;

import com.taltador.zbszx1.AppRun;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The video SDK's example (README: mvn -B test -Dtest=SdkExample), against the stub server's video
 * platform: creates the client, downloads a video, plays it offline and uploads a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        SmvpClient client = SmvpClient.getInstance(application, "zbszx1-smvp-token");

        File storage = new File(Environment.getExternalStorageDirectory(), "videos");
        DownloadData video = new DownloadData("e1001", "ANDROID_HD");
        video.setDownloadListener(new DownloadListener() {
            public void onProgressChanged(int progress) {
                System.out.println("download " + progress + " %");
            }

            public void onSuccess() {
                System.out.println("download done");
            }

            public void onStatusChanged(int state) {
                System.out.println("download status " + state);
            }

            public void onFailure(Exception e) {
                System.out.println("download failed: " + e);
            }
        });
        final DownloadTask task = client.getDownloaderManager(storage).download(video);
        // Either 4 or 5 ends the wait, so the example goes on to the player even when the download
        // does not succeed.
        AppRun.until(() -> task.getDownloadStatus() == 4 || task.getDownloadStatus() == 5);
        System.out.println("saved in " + video.getDirectory());

        Intent offline = new Intent(application, PlayVideoActivity.class).putExtra("mode", 2)
                .putExtra("directory", video.getDirectory().getPath()).putExtra("autoStart", true);
        final VideoView view = (VideoView) Robolectric.buildActivity(PlayVideoActivity.class, offline)
                .setup().get().findViewById(R.id.offline_video_view);
        // Status -1 also ends the wait, so a player error does not hang the example; the print
        // shows which case happened.
        AppRun.until(() -> view.isPlaying() || view.getCurrentStatus() == -1);
        System.out.println("playing offline: " + view.isPlaying() + ", " + view.getDuration() + " ms");

        File lesson = new File(application.getFilesDir(), "lesson.mp4");
        Files.write(lesson.toPath(), new byte[64 * 1024]);
        // The short constructor: title, description and file only, unlike the tagged form in the
        // upload test.
        UploadData upload = new UploadData("第一课", "an example upload", lesson);
        // A one-element array lets the anonymous listener store the reply. onFailure stores an
        // empty object, so the wait on reply[0] ends on failure too.
        final JSONObject[] reply = new JSONObject[1];
        upload.setUploadListener(new UploadListener() {
            public void onProgressChanged(int progress) {
                System.out.println("upload " + progress + " %");
            }

            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }

            public void onStatusChanged(int state) {
                System.out.println("upload status " + state);
            }

            public void onFailure(Exception e) {
                System.out.println("upload failed: " + e);
                reply[0] = new JSONObject();
            }
        });
        client.getUploadManager().upload(upload);
        AppRun.until(() -> reply[0] != null);
        System.out.println("uploaded: " + reply[0]);

        client.release();
    }
}
