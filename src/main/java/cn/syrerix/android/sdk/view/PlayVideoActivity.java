/*
 * Full-screen activity that plays a video picked by the launching intent's "mode" extra. Mode 3
 * streams a video by id through a VideoManager taken from the SmvpClient singleton. Mode 2 plays a
 * downloaded video whose details are read from an "info" file in a given directory. onCreate binds
 * mVideoView before choosing a path, so both play methods rely on it. Any other mode, including a
 * missing extra (default 0), plays nothing.
 */
package cn.syrerix.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.syrerix.android.sdk.R;
import cn.syrerix.android.sdk.SmvpClient;
import cn.syrerix.android.sdk.VideoManager;
import cn.syrerix.android.sdk.impl.DownloadData;
import cn.syrerix.android.sdk.util.FileUtils;
import cn.syrerix.android.sdk.util.Logger;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideoActivity extends Activity {

    /**
     * Taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    private VideoView mVideoView;
    /**
     * Set only on the offline path; it stays null in mode 3 or when the info file yields nothing.
     */
    private DownloadData mDownloadData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play_offline_video);
        mVideoView = (VideoView) findViewById(R.id.offline_video_view);
        mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        Intent intent = getIntent();
        // play mode: 3 = full screen, 2 = offline
        int mode = intent.getIntExtra("mode", 0);
        // Example: mode 3 goes to streaming, mode 2 to offline playback, and any other value
        // leaves the screen without playback.
        if (3 == mode) {
            this.fullScreenPlayVideo(intent);
        } else if (2 == mode) {
            this.playOfflineVideo(intent);
        }

    }

    private void fullScreenPlayVideo(Intent intent) {
        String videoId = intent.getStringExtra("id");
        String definition = intent.getStringExtra("definition");
        String playerId = intent.getStringExtra("playerId");
        String token = intent.getStringExtra("token");
        // The token goes to SmvpClient.getInstance along with the application context, and the
        // returned client supplies the VideoManager the view plays from.
        VideoManager videoManager = SmvpClient.getInstance(getApplication(), token)
                .getVideoManager();
        // The view gets the same mode number that selected this path.
        mVideoView.setPlayMode(3);
        mVideoView.playVideo(videoManager, videoId, playerId, definition);
    }

    private void playOfflineVideo(Intent intent) {
        boolean autoStart = intent.getBooleanExtra("autoStart", false);
        String directory = intent.getStringExtra("directory");
        this.mDownloadData = this.parseDownloadInfo(directory);
        // A null result (empty directory, or no data from the info file) skips playback and leaves
        // the view empty.
        if (null != mDownloadData) {
            mVideoView.setPlayMode(2);
            mVideoView.playVideo(mDownloadData, autoStart);
            // The error listener is registered only for offline playback.
            mVideoView.setOnErrorListener(this.onErrorListener);
        }
    }

    private DownloadData parseDownloadInfo(String directory) {
        DownloadData downloadData;
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(directory)) {
            Logger.w(LOG_TAG, "Video directory can't be  empty or null");
            downloadData = null;
        } else {
            File infoFile = new File(directory, "info");
            downloadData = FileUtils.getDownloadData(infoFile);
        }
        return downloadData;
    }

    /**
     * Logs the what/extra codes and returns true, marking the error as handled by this listener.
     */
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.w(LOG_TAG, "MediaPlayer: onFailure,what=" + what + ", extra=" + extra);
            return true;
        }
    };
}
