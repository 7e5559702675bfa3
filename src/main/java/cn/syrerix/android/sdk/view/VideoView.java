/*
 * Plays a video in a SurfaceView with an IjkMediaPlayer, always giving the player a URL from the
 * local HTTP server. A platform video needs two nested requests, player settings first and then
 * the transcoding information, before it is opened; a download builds a one-definition information
 * object itself. Each open releases the previous player and makes a new one, and mCurrentState
 * decides which player calls are allowed. The FullScreenControlView drives playback back through
 * the MediaPlayerControl methods once the player is prepared.
 */
package cn.syrerix.android.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.syrerix.android.sdk.R;
import cn.syrerix.android.sdk.SmvpClient;
import cn.syrerix.android.sdk.VideoManager;
import cn.syrerix.android.sdk.callback.ResponseListener;
import cn.syrerix.android.sdk.httpserver.LocalHttpServer;
import cn.syrerix.android.sdk.impl.DownloadData;
import cn.syrerix.android.sdk.impl.PlayerProperty;
import cn.syrerix.android.sdk.impl.TranscodingInformation;
import cn.syrerix.android.sdk.util.Logger;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a platform video by id, or a downloaded one, through the local HTTP server, and drives
 * the FullScreenControlView laid over it. Modes: 0 full screen, 1 mini screen, 2 offline, 3 full
 * screen only.
 */
public class VideoView extends RelativeLayout implements FullScreenControlView.MediaPlayerControl {

    /**
     * States move from IDLE to PREPARING at prepareAsync, then to PREPARED, and on to PLAYING,
     * PAUSED or COMPLETED; ERROR can be reached from any failure, and releasePlayer always returns
     * to IDLE. getCurrentStatus exposes these numbers as they are.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final String LOG_TAG = getClass().getSimpleName();
    private SurfaceView mSurfaceView;
    private FullScreenControlView mControlView;
    /**
     * A new player for every openVideo; null after releasePlayer.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * Consulted on each player error; if it returns true, the error dialog is not shown.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    /**
     * Definitions of the current video; null until the first load, so changeDefinition does
     * nothing before then.
     */
    private TranscodingInformation mInformation;
    /**
     * Null while a download plays, so looping and muting stay off and autoplay comes from the
     * caller.
     */
    private PlayerProperty mPlayerProperty;
    private int mCurrentState = STATE_IDLE;
    private int mBufferPercentage;
    private boolean mRotateStatus = true;
    /**
     * Height saved on entering full screen and restored by toMiniScreen; WRAP_CONTENT until the
     * first switch.
     */
    private int mMiniHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain surface_view and control_view, since both are looked up
        // right after.
        LayoutInflater.from(context).inflate(R.layout.video_view, this);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mControlView = (FullScreenControlView) findViewById(R.id.control_view);
    }

    public void setPlayMode(int mode) {
        mControlView.setPlayMode(mode);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Gets the player's settings and the video's information from the platform, then plays the
     * asked definition (or the first one offered).
     */
    public void playVideo(final VideoManager videoManager, final String videoId, String playerId,
            final String definition) {
        // The control view is reset before the asynchronous requests start, not when they finish.
        mControlView.onChangeVideo();
        videoManager.getPlayerProperty(playerId, new ResponseListener() {
            @Override
            public void onSuccess(String result) {
                mPlayerProperty = new Gson().fromJson(result, PlayerProperty.class);
                // Transcoding information is requested only after the player settings arrive, so
                // mPlayerProperty is set by the time openVideo reads autoplay, loop and mute; each
                // stage shows its own error message on failure.
                videoManager.getTranscodingInformation(videoId, new ResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        mInformation = new Gson().fromJson(result, TranscodingInformation.class);
                        String url = mInformation.getUrl(definition);
                        if (url == null) {
                            showError(R.string.no_available_url);
                            return;
                        }
                        LocalHttpServer server = SmvpClient.getLocalHttpServer();
                        // The server gets the information before the player is opened with a local
                        // URL from that server.
                        server.setInformation(mInformation);
                        openVideo(server.getLocalUrl(url), 0, mPlayerProperty.isAutoPlay());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.w(LOG_TAG, "Transcoding information failure", t);
                        showError(R.string.resource_not_found);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.w(LOG_TAG, "Player property failure", t);
                showError(R.string.resource_not_available);
            }
        });
    }

    /**
     * Plays a finished download from its folder; only its own definition is offered.
     */
    public void playVideo(DownloadData downloadData, boolean autoStart) {
        mControlView.onChangeVideo();
        String playlistName = downloadData.getPlaylistName();
        // Only a download whose status is 4 and that has a playlist name is played; anything else
        // shows the no-video dialog.
        if (downloadData.getDownloadStatus() != 4 || playlistName == null) {
            showError(R.string.no_available_video);
            return;
        }
        String path = new File(downloadData.getDirectory(), playlistName).getAbsolutePath();
        LocalHttpServer server = SmvpClient.getLocalHttpServer();
        // The key is created from the download's ids before the player requests the local URL.
        server.createKey(downloadData.getPublisherId(), downloadData.getEntryId(),
                downloadData.getRenditionId());
        // A one-entry definition list with the download's definition and path replaces the
        // platform's information, so changeDefinition can only reopen this same file.
        ArrayList<TranscodingInformation.DefinitionUtils> definitions =
                new ArrayList<TranscodingInformation.DefinitionUtils>();
        definitions.add(new TranscodingInformation.DefinitionUtils(downloadData.getDefinition(),
                path, downloadData.getRenditionId()));
        mInformation = new TranscodingInformation();
        mInformation.setDefinitionList(definitions);
        mInformation.setCurrentDefinition(downloadData.getDefinition());
        mPlayerProperty = null;
        openVideo(server.getLocalUrl(path), 0, autoStart);
    }

    private void openVideo(String url, final long position, final boolean autoStart) {
        // Releasing first keeps a single player alive and resets the state to IDLE before the new
        // one is made.
        releasePlayer();
        mBufferPercentage = 0;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mCurrentState = STATE_PREPARED;
                // The resume position is applied only once the player is prepared;
                // changeDefinition relies on this to continue where the old player stopped.
                if (position > 0) {
                    mp.seekTo(position);
                }
                // The control view is handed this view and enabled only now, so its calls never
                // reach a player that is still preparing.
                mControlView.setMediaPlayer(VideoView.this);
                mControlView.setEnabled(true);
                mControlView.onStart();
                if (mPlayerProperty != null && mPlayerProperty.isMuted()) {
                    mControlView.setMute();
                }
                // start() succeeds here because the state is already PREPARED; without autostart
                // only the loading view is hidden.
                if (autoStart) {
                    VideoView.this.start();
                } else {
                    mControlView.hideLoadingView();
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_COMPLETED;
                mControlView.onCompletion();
                mControlView.show(0);
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.w(LOG_TAG, "Player error what=" + what + ", extra=" + extra);
                mCurrentState = STATE_ERROR;
                mControlView.onError();
                // The external listener gets the first say; the dialog appears only when none is
                // set or it returns false.
                if (mOnErrorListener == null || !mOnErrorListener.onError(mp, what, extra)) {
                    showError(R.string.error_can_not_play);
                }
                return true;
            }
        });
        // The surface and looping are set before the data source and prepare; looping is off when
        // there are no player settings.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        mMediaPlayer.setLooping(mPlayerProperty != null && mPlayerProperty.isLoop());
        try {
            mMediaPlayer.setDataSource(url);
            // The state becomes PREPARING only after the data source is accepted; an exception
            // from either call leaves the state at ERROR and shows the dialog.
            mCurrentState = STATE_PREPARING;
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Can't open " + url, e);
            mCurrentState = STATE_ERROR;
            showError(R.string.error_can_not_play);
        }
    }

    /**
     * Marks the control view as failed, then shows a modal dialog whose OK button only dismisses
     * it.
     */
    private void showError(int messageId) {
        mControlView.onError();
        new AlertDialog.Builder(getContext()).setTitle(R.string.prompt).setMessage(messageId)
                .setPositiveButton(R.string.OK, null).show();
    }

    /**
     * Can be called repeatedly; with no player it only resets the state.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and COMPLETED; while preparing, start, seekTo and pause
     * do nothing and the duration and position read 0.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            // Progress ticks run again once playback has (re)started.
            mControlView.hideLoadingView();
        }
    }

    @Override
    public void pause() {
        // Pausing is skipped unless the player is actually playing, so the state never moves from
        // COMPLETED to PAUSED.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Not gated by state; openVideo resets it to 0 for each new player.
        return mBufferPercentage;
    }

    /**
     * The screen stays on while the video plays.
     */
    @Override
    public void onProgressChanged() {
        // Recomputed on every call, so the screen may turn off again after a pause, completion or
        // error.
        setKeepScreenOn(isPlaying());
    }

    @Override
    public TranscodingInformation getDefinitionInfo() {
        // Null before any video has loaded.
        return mInformation;
    }

    @Override
    public void toFullScreen() {
        // The current height is saved before being replaced, so full and mini screen calls must
        // alternate: two full-screen calls in a row would save MATCH_PARENT as the mini height.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            mMiniHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        // Window flags and orientation change only when the context is an Activity; the layout
        // change happens either way.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mRotateStatus) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        setPlayMode(0);
    }

    @Override
    public void toMiniScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = mMiniHeight;
            setLayoutParams(params);
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mRotateStatus) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setPlayMode(1);
    }

    @Override
    public int getCurrentStatus() {
        return mCurrentState;
    }

    /**
     * Whether switching between full and mini screen also turns the screen's orientation.
     */
    @Override
    public void setRotateStatus(boolean isRotate) {
        mRotateStatus = isRotate;
    }

    /**
     * Plays the other definition from the position reached.
     */
    @Override
    public void changeDefinition(String definition) {
        if (mInformation == null) {
            return;
        }
        // Position and playing state are read before openVideo releases the player, after which
        // they would read 0 and false; at 42000 ms while playing, the new player seeks to 42000
        // and starts.
        long position = getCurrentPosition();
        boolean playing = isPlaying();
        String url = mInformation.getUrl(definition);
        mControlView.onChangeVideo();
        openVideo(SmvpClient.getLocalHttpServer().getLocalUrl(url), position, playing);
    }

    /**
     * A touch shows or hides the controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only on a press and only while a video is loaded; the view consumes every touch
        // even when nothing toggles.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState()) {
            if (mControlView.isShowing()) {
                mControlView.hide();
            } else {
                mControlView.show();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released when the view leaves the window, leaving the state at IDLE.
        releasePlayer();
    }
}
