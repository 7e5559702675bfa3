/*
 * Robolectric tests that run the download manager against a stub server. Each test gets a fresh
 * client, queues downloads into a storage folder and polls with AppRun.until. It then checks task
 * status codes, listener callbacks and the files in folders named after video id and definition.
 * download builds a request, and awaitEnd waits for the tasks' AsyncTasks to finish. awaitAllDone
 * waits until every listed task reports status 4 and is no longer running. setUp and tearDown
 * bracket each test with a client release, so no test inherits another's downloads.
 */
package cn.syrerix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import cn.syrerix.android.sdk.callback.DownloadListener;
import cn.syrerix.android.sdk.impl.DownloadData;
import cn.syrerix.android.sdk.impl.DownloadTask;
import cn.syrerix.android.sdk.util.FileUtils;
import cn.syrerix.android.sdk.view.PlayVideoActivity;
import cn.syrerix.android.sdk.view.VideoView;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.media.VideoService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Keeps only the latest progress and the last failure, but every status in order, so a test
     * can assert a whole sequence such as [2, 4].
     */
    static class Recorder implements DownloadListener {
        final List<Integer> statuses = new ArrayList<Integer>();
        int progress;
        boolean success;
        Exception failure;

        public void onProgressChanged(int progress) {
            this.progress = progress;
        }

        public void onSuccess() {
            success = true;
        }

        public void onStatusChanged(int state) {
            statuses.add(state);
        }

        public void onFailure(Exception e) {
            failure = e;
        }
    }

    private Application app;
    private SmvpClient client;
    private File storage;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A client left by an earlier test holds that test's application.
        SmvpClient.getInstance(app, VideoService.PLATFORM_TOKEN).release();
        client = SmvpClient.getInstance(app, VideoService.PLATFORM_TOKEN);
        // Every test but the last downloads under this folder on the emulated external storage.
        storage = new File(Environment.getExternalStorageDirectory(), "videos");
    }

    @After
    public void tearDown() {
        client.release();
    }

    private static DownloadTask download(DownloadManager manager, String videoId, Recorder listener) {
        // Always the ANDROID_STANDARD definition, so the folders this helper creates end in
        // _ANDROID_STANDARD.
        DownloadData data = new DownloadData(videoId, "ANDROID_STANDARD");
        data.setDownloadListener(listener);
        return manager.download(data);
    }

    /**
     * Waits on the AsyncTask lifecycle, not the download status, so it also returns after a stop
     * or a cancel.
     */
    private static void awaitEnd(final DownloadTask... tasks) throws Exception {
        AppRun.until(() -> {
            for (DownloadTask task : tasks) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void awaitAllDone(final DownloadManager manager) throws Exception {
        AppRun.until(() -> {
            // Iterates over a copy of the task list; an empty list counts as done at once.
            for (DownloadTask task : new ArrayList<DownloadTask>(manager.getTaskList())) {
                // Status 4 alone is not enough: a task still running its AsyncTask is waited on as
                // well.
                if (task.getDownloadStatus() != 4 || task.getStatus() == AsyncTask.Status.RUNNING) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void anEncryptedDownloadCompletesAndPlaysOffline() throws Exception {
        Recorder listener = new Recorder();
        DownloadData data = new DownloadData("e1001", "ANDROID_HD");
        data.setDownloadListener(listener);
        client.getDownloaderManager(storage).download(data);
        AppRun.until(() -> listener.success);
        assertEquals(Arrays.asList(2, 4), listener.statuses);
        assertEquals(100, listener.progress);
        File folder = new File(storage, "e1001_ANDROID_HD");
        for (String name : new String[] {"playlist.m3u8e", "s0.tse", "s1.tse", "s2.tse"}) {
            assertTrue(name, new File(folder, name).isFile());
        }
        assertEquals(4, FileUtils.getDownloadData(new File(folder, "info")).getDownloadStatus());
        Intent intent = new Intent(app, PlayVideoActivity.class).putExtra("mode", 2)
                .putExtra("directory", folder.getPath()).putExtra("autoStart", true);
        VideoView video = (VideoView) Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get()
                .findViewById(R.id.offline_video_view);
        // Also stops on status -1, so a player error ends the wait and fails the asserts that
        // follow instead of hanging.
        AppRun.until(() -> video.getBufferPercentage() == 100 || video.getCurrentStatus() == -1);
        assertTrue(video.isPlaying());
        assertEquals(10500, video.getDuration());
        // The offline copy lists exactly one definition name.
        assertEquals(Arrays.asList("高清"), video.getDefinitionInfo().getDefinitionList(app));
    }

    @Test
    public void aStoppedDownloadResumesWhenAskedAgain() throws Exception {
        DownloadManager manager = client.getDownloaderManager(storage);
        DownloadTask task = download(manager, "e1002", new Recorder());
        // Stopping right after queueing must leave status 3 both on the task and in the folder's
        // info file.
        manager.stop(task);
        awaitEnd(task);
        assertEquals(3, task.getDownloadStatus());
        File folder = new File(storage, "e1002_ANDROID_STANDARD");
        assertEquals(3, FileUtils.getDownloadData(new File(folder, "info")).getDownloadStatus());
        // a segment already on disk is kept when the download resumes
        File kept = new File(folder, "s0.ts");
        // A 188-byte segment with a fixed timestamp; an unchanged timestamp after the resume shows
        // the file was not rewritten.
        java.nio.file.Files.write(kept.toPath(), new byte[188]);
        kept.setLastModified(1000000000000L);
        Recorder again = new Recorder();
        download(manager, "e1002", again);
        AppRun.until(() -> again.success);
        assertEquals(1000000000000L, kept.lastModified());
        // Integer division, so s3.ts must hold 752 to 939 bytes, showing the later segments were
        // fetched.
        assertEquals(4, new File(folder, "s3.ts").length() / 188);
        // Asking again for the same video reuses the stopped task rather than adding a second one.
        assertEquals(1, manager.getTaskList().size());
    }

    @Test
    public void cancelRemovesTheDownload() throws Exception {
        DownloadManager manager = client.getDownloaderManager(storage);
        DownloadTask task = download(manager, "e1002", new Recorder());
        // Cancel must end in status 6, delete the folder and leave the task list empty.
        manager.cancel(task);
        awaitEnd(task);
        assertEquals(6, task.getDownloadStatus());
        assertFalse(new File(storage, "e1002_ANDROID_STANDARD").exists());
        assertTrue(manager.getTaskList().isEmpty());
    }

    @Test
    public void aNewManagerRestoresTheTasksAndResumesTheRunningOnes() throws Exception {
        Recorder done = new Recorder();
        download(client.getDownloaderManager(storage), "e1002", done);
        AppRun.until(() -> done.success);
        download(client.getDownloaderManager(storage), "e1001", new Recorder());
        client.release();
        File info = new File(storage, "e1001_ANDROID_STANDARD/info");
        assertEquals(2, FileUtils.getDownloadData(info).getDownloadStatus());
        assertTrue(new File(storage, "unreadable").mkdir()); // a folder with no info file
        client = SmvpClient.getInstance(app, VideoService.PLATFORM_TOKEN);
        DownloadManager restored = client.getDownloaderManager(storage);
        // Two, not three: the folder without an info file is not turned into a task.
        assertEquals(2, restored.getTaskList().size());
        awaitAllDone(restored);
        assertEquals(4, FileUtils.getDownloadData(info).getDownloadStatus());
    }

    @Test
    public void downloadAllRestartsTheStoppedTasks() throws Exception {
        DownloadManager manager = client.getDownloaderManager(storage);
        DownloadTask first = download(manager, "e1001", new Recorder());
        DownloadTask second = download(manager, "e1002", new Recorder());
        manager.stopAll();
        awaitEnd(first, second);
        assertEquals(3, first.getDownloadStatus());
        assertEquals(3, second.getDownloadStatus());
        manager.downloadAll();
        awaitAllDone(manager);
        assertEquals(2, manager.getTaskList().size());
    }

    @Test
    public void aTaskThatLostTheNetworkRestartsWhenItReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The proxy port is saved so the finally block can restore it once the unreachable
        // download has ended.
        String port = System.getProperty("http.proxyPort");
        // Robolectric's shadow makes the device report no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        System.setProperty("http.proxyPort", "1"); // nothing answers while the network is gone
        DownloadManager manager = client.getDownloaderManager(storage);
        Recorder listener = new Recorder();
        DownloadTask task;
        try {
            task = download(manager, "e1001", listener);
            awaitEnd(task);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The task ends in status 7 and the listener's onFailure has run.
        assertEquals(7, task.getDownloadStatus());
        assertNotNull(listener.failure);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network and sending the connectivity broadcast must make the manager
        // restart the task; the same Recorder then sees success.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitAllDone(manager);
        assertTrue(listener.success);
    }

    @Test
    public void theOfflineServerRefusesAFolderOutsideTheStorage() throws Exception {
        Recorder listener = new Recorder();
        // The path climbs out of the storage root with "..". The download still succeeds, but the
        // local HTTP server must answer 500 for a playlist stored there.
        File outside = new File(Environment.getExternalStorageDirectory(), "../outside");
        download(client.getDownloaderManager(outside), "e1002", listener);
        AppRun.until(() -> listener.success);
        File folder = new File(outside, "e1002_ANDROID_STANDARD");
        File playlist = new File(folder, "playlist.m3u8");
        assertTrue(playlist.isFile());
        URL local = new URL(SmvpClient.getLocalHttpServer().getLocalUrl(playlist.getPath()));
        assertEquals(500, ((HttpURLConnection) local.openConnection()).getResponseCode());
    }
}
