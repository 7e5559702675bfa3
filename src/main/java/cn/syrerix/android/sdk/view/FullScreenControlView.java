/*
 * Builds an on-screen playback control overlay for a video player: play/pause, a 0–1000 seek bar
 * with time labels, a quality picker, a volume panel and a screen-size toggle, all driven through
 * the nested MediaPlayerControl interface. One Handler carries every timed job (auto-hide,
 * once-a-second progress refresh, debounced seeking, loading-state polling, volume icon polling),
 * so most methods just cancel and re-post messages on it. The host must call setMediaPlayer before
 * playback events, then onStart once playback begins, which loads the quality list and starts
 * polling until the player reports playing. Shared flags mShowing, mLoading and mDragging decide
 * whether progress updates and hiding may run.
 */
package cn.syrerix.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.syrerix.android.sdk.R;
import cn.syrerix.android.sdk.impl.TranscodingInformation;
import cn.syrerix.android.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class FullScreenControlView extends RelativeLayout {
    private MediaPlayerControl mPlayer;
    /**
     * Starts true because the inflated layout is visible; the FADE_OUT posted in
     * onAttachedToWindow is what first hides it.
     */
    private boolean mShowing = true;
    private boolean mDragging = false;
    private ImageView mPauseButton;
    private static final int FADE_OUT = 0;
    private static final int SHOW_PROGRESS = 1;
    private static final int UPDATE_ROTATE_STATUS = 2;
    private static final int UPDATE_LOADING_STATUS = 3;
    private static final int UPDATE_VOLUME_BUTTON_BG = 4;
    private static final int HANDLE_DRAG_EVENT = 5;
    private static final int SHOW_LOADING_VIEW = 6;
    private static final int DEFAULT_TIME_OUT = 3000;
    /**
     * True while the loading panel is up; setProgress returns early and showLoadingView does
     * nothing while it is set.
     */
    private boolean mLoading = false;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    /**
     * Seek bar scale: progress 0..1000 is mapped linearly onto 0..duration, so each step is a
     * thousandth of the video.
     */
    private static final int MAX_PROGRESS = 1000;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private View mDefinitionsLayout, mLoadingLayout, mVolumeLayout;
    private TextView mPlayLevelBtn, mSmoothTextView, mStandardTextView,
            mHDTextView;
    private ImageView mVolumeBtn, mPlayMiniBtn;
    private AudioManager mAudioManager;
    private int mCurrentVolume, mVolumeLow, mVolumeMiddle;
    private TranscodingInformation mInformation;
    /**
     * Layout mode: 0 and 1 toggle via the mini button, 2 and 3 allow the system navigation bar to
     * be hidden in hide().
     */
    private int mPlayMode = 0;
    private ArrayList<String> mVideoDefinitionList;
    private final String LOG_TAG = getClass().getSimpleName();
    private VerticalSeekBar mVolumeSeekBar;
    private Context mContext;

    public FullScreenControlView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public FullScreenControlView(Context context) {
        this(context, null);
    }

    public FullScreenControlView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
    }

    /**
     * Every view lookup and listener hookup sits in one try block, so a missing view or service
     * stops the rest of setup and leaves the later fields null, with only a log line.
     */
    private void initView() {
        try {
            LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflate.inflate(R.layout.full_screen_controller_view, this);
            mLoadingLayout = findViewById(R.id.loading_layout);
            mPauseButton = (ImageView) findViewById(R.id.full_controller_play);
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
                mPauseButton.setEnabled(false);
                mPauseButton.setOnClickListener(mOnClickListener);
            }
            mProgress = (SeekBar) findViewById(R.id.playback_progress);
            if (mProgress != null) {
                mProgress.setOnSeekBarChangeListener(mProgressChangeListener);
                mProgress.setMax(MAX_PROGRESS);
                mProgress.setEnabled(false);
            }
            mCurrentTime = (TextView) findViewById(R.id.current_time);
            mEndTime = (TextView) findViewById(R.id.end_time);
            mFormatBuilder = new StringBuilder();
            mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            mVolumeBtn = (ImageView) findViewById(R.id.full_volume_btn);
            mVolumeBtn.setVisibility(View.VISIBLE);
            mVolumeBtn.setOnClickListener(mOnClickListener);
            mVolumeLayout = findViewById(R.id.full_volume_layout);
            mVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.full_volume_seekbar);
            mVolumeSeekBar.setOnSeekBarChangeListener(mVolumeChangeListener);

            // Makes the hardware volume keys adjust the music stream, the same stream the volume
            // panel reads and writes.
            if (mContext instanceof Activity) {
                ((Activity) mContext)
                        .setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            mAudioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mVolumeSeekBar.setMax(maxVolume);
            // Icon thresholds from the stream maximum; with a maximum of 15 these are 5 and 10
            // (see setVolumeBtnBg).
            mVolumeLow = maxVolume / 3;
            mVolumeMiddle = maxVolume * 2 / 3;
            setVolumeBtnBg();
            mPlayLevelBtn = (TextView) findViewById(R.id.play_level);
            mPlayLevelBtn.setClickable(false);
            mPlayLevelBtn.setVisibility(View.VISIBLE);
            mPlayLevelBtn.setOnClickListener(mOnClickListener);
            mPlayMiniBtn = (ImageView) findViewById(R.id.play_mini_screen);
            mPlayMiniBtn.setOnClickListener(mOnClickListener);
            mDefinitionsLayout = findViewById(R.id.full_definition_layout);
            mSmoothTextView = (TextView) findViewById(R.id.full_definition_smooth_text);
            mSmoothTextView.setOnClickListener(mOnClickListener);
            mStandardTextView = (TextView) findViewById(R.id.full_definition_standard_text);
            mStandardTextView.setOnClickListener(mOnClickListener);
            mHDTextView = (TextView) findViewById(R.id.full_definition_hd_text);
            mHDTextView.setOnClickListener(mOnClickListener);
        } catch (Exception e) {
            Logger.i(LOG_TAG, "ERROR:", e);
        }
    }

    /**
     * Re-selecting the current mode returns early, so calling with 0 before any other mode leaves
     * the layout exactly as inflated. Modes 2 and 3 set identical visibility; values outside 0–3
     * are stored but change no views.
     */
    public void setPlayMode(int mode) {
        if (mPlayMode == mode) {
            return;
        } else {
            mPlayMode = mode;
            if (mPlayMode == 0) {
                this.initFullScreenView();
            } else if (mPlayMode == 1) {
                this.initMiniScreenView();
            } else if (mPlayMode == 2) {
                this.initOfflineScreenView();
            } else if (mPlayMode == 3) {
                this.initOnlyFullScreenView();
            }
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Requires mPlayer to be set. Pausing also cancels the pending progress tick so the bar stops
     * moving.
     */
    protected void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeMessages(SHOW_PROGRESS);
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * The icon is picked from isPlaying() as read 100 ms after this call rather than at call time.
     */
    private void updatePausePlay() {
        if (mPlayer == null || mPauseButton == null)
            return;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayer.isPlaying()) {
                    mPauseButton
                            .setImageResource(R.drawable.player_full_pause_btn);
                } else {
                    mPauseButton
                            .setImageResource(R.drawable.player_full_play_btn);
                }
            }
        }, 100);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Dragging shows the controls for an hour and stops progress ticks so setProgress cannot
     * overwrite the thumb; releasing restores the normal 3 s timeout.
     */
    private SeekBar.OnSeekBarChangeListener mProgressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                boolean fromuser) {
            // Only user moves seek; programmatic setProgress calls from setProgress() would
            // otherwise trigger seeks.
            if (!fromuser) {
                return;
            }
            // Debounce: each move cancels the pending seek and schedules a new one 150 ms out, so
            // a continuous drag seeks only once it pauses for 150 ms.
            mHandler.removeMessages(HANDLE_DRAG_EVENT);
            Message msg = mHandler.obtainMessage(HANDLE_DRAG_EVENT, progress);
            mHandler.sendMessageDelayed(msg, 150);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            updatePausePlay();
            show(DEFAULT_TIME_OUT);
            // A seek usually stalls playback, so the loading panel is requested after 100 ms;
            // showLoading skips it if the player is already playing again.
            showLoadingView(100);
        }
    };

    /**
     * Scales the 0–1000 value onto the duration: duration 200000 ms and progress 250 give
     * 200000*250/1000 = 50000 ms. The current-time label is updated directly because setProgress
     * is paused while dragging.
     */
    private void handleDragEvent(int progress) {
        long duration = mPlayer.getDuration();
        long newposition = (duration * progress) / MAX_PROGRESS;
        mPlayer.seekTo((int) newposition);
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime((int) newposition));
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Times are milliseconds. 3725000 gives 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65000 gives
     * "01:05" since the hour field is dropped when zero.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        // The Formatter appends to the shared builder, so it is cleared first or the previous
        // string would be prefixed.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter.format("%02d:%02d", minutes,
                seconds).toString();
    }

    /**
     * Returns 0 without touching the views while there is no player, the user is dragging, or
     * loading is shown.
     */
    private long setProgress() {
        long position = 0;

        if (mPlayer == null || mDragging || mLoading) {
            return 0;
        }

        position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // Position 30000 of 120000 ms gives 1000*30000/120000 = 250. A zero or negative
                // duration leaves the bar unchanged.
                long pos = MAX_PROGRESS * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent 0–100 is multiplied by 10 to fit the 0–1000 scale.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // Clamped only for the labels, so the current time never reads beyond the end time.
        if (position >= duration) {
            position = duration;
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));

        return position;
    }

    public void show() {
        show(DEFAULT_TIME_OUT);
    }

    /**
     * A timeout of 0 shows without scheduling a hide, and a FADE_OUT already queued stays queued.
     */
    public void show(int timeout) {
        if (!mShowing) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            setVolumeBtnBg();
            setVisibility(View.VISIBLE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
            mShowing = true;
        }
        updatePausePlay();
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Modes 2 and 3 hide the navigation bar here, which casts mPlayer to VideoView, so in those
     * modes the player must be one. This happens even when the loading check below keeps the
     * controls up.
     */
    public void hide() {
        if (mShowing) {
            if (canHideSystemBar()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && isSystemBarVisible(mContext)) {
                ((VideoView) mPlayer).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            // The controls stay visible while the loading panel is shown; hideLoadingView re-arms
            // the fade afterwards.
            if (mLoadingLayout != null && mLoadingLayout.isShown()) {
                return;
            }
            if (mDefinitionsLayout.isShown()) {
                mDefinitionsLayout.setVisibility(View.INVISIBLE);
            }
            if (mVolumeLayout.isShown()) {
                mVolumeLayout.setVisibility(View.INVISIBLE);
            }
            // Stops the icon polling started by volume keys in adjustStreamVolume.
            mHandler.removeMessages(UPDATE_VOLUME_BUTTON_BG);
            setVisibility(View.INVISIBLE);
            mShowing = false;
        }
    }

    /**
     * Hides the controls at once without touching the loading panel, panels or queued messages.
     */
    public void onError() {
        setVisibility(View.INVISIBLE);
        mShowing = false;
    }

    /**
     * Stops progress ticks and locks the seek bar without hiding anything.
     */
    public void onError1() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mProgress.setEnabled(false);
    }

    /**
     * Reschedules itself only while playing and not dragging. The delay aims the next tick at the
     * next whole second of playback: position 12345 gives 1000 - 345 = 655 ms.
     */
    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        long pos = setProgress();
        if (!mDragging && mPlayer.isPlaying()) {
            Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
        }
        mPlayer.onProgressChanged();
    }

    /**
     * Precondition: mPlayer set and its quality info available. UPDATE_LOADING_STATUS then polls
     * every 300 ms until the player reports playing.
     */
    public void onStart() {
        mProgress.setEnabled(true);
        updatePausePlay();
        setDefinition();
        mHandler.sendEmptyMessage(UPDATE_LOADING_STATUS);
    }

    public void onCompletion() {
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Replaces any pending rotate-status update, so only the latest value is delivered after the
     * delay.
     */
    protected void updateRotateStatus(boolean isRotate, int delayMills) {
        mHandler.removeMessages(UPDATE_ROTATE_STATUS);
        Message msg = mHandler.obtainMessage(UPDATE_ROTATE_STATUS);
        msg.obj = isRotate;
        mHandler.sendMessageDelayed(msg, delayMills);
    }

    public void showLoadingView() {
        this.showLoadingView(0);
    }

    /**
     * Progress ticks stop right away even if the panel is already shown or its appearance is
     * delayed.
     */
    public void showLoadingView(int delayMills) {
        if (mLoading)
            return;
        mHandler.removeMessages(SHOW_PROGRESS);
        if (mLoadingLayout.isShown()) {
            return;
        }
        mHandler.removeMessages(SHOW_LOADING_VIEW);
        mHandler.sendEmptyMessageDelayed(SHOW_LOADING_VIEW, delayMills);
    }

    /**
     * Runs delayed, so a stall that ends before the delay finds the player playing and shows
     * nothing. While loading, auto-hide is cancelled.
     */
    private void showLoading() {
        if (mLoadingLayout == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            return;
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mHandler.removeMessages(FADE_OUT);
        mLoading = true;
    }

    /**
     * The fade is re-armed only if loading had been shown; progress ticks restart in every case.
     */
    public void hideLoadingView() {
        if (mLoading) {
            mHandler.removeMessages(SHOW_LOADING_VIEW);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
            updatePausePlay();
            mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
        }
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mLoading = false;
    }

    /**
     * Full layout: every button visible, mini button showing the shrink icon.
     */
    private void initFullScreenView() {
        mVolumeBtn.setVisibility(View.VISIBLE);
        mPlayLevelBtn.setVisibility(View.VISIBLE);
        mPlayMiniBtn.setVisibility(View.VISIBLE);
        mPlayMiniBtn
                .setBackgroundResource(R.drawable.player_full_miniscreen_btn);
    }

    /**
     * Compact layout hides the volume and quality buttons; the mini button switches to the enlarge
     * icon.
     */
    private void initMiniScreenView() {
        mVolumeBtn.setVisibility(View.GONE);
        mPlayLevelBtn.setVisibility(View.GONE);
        mPlayMiniBtn.setVisibility(View.VISIBLE);
        mPlayMiniBtn.setBackgroundResource(R.drawable.player_full_full_btn);
    }

    /**
     * Mini button keeps its space but is invisible, so the toggle cannot be tapped in this mode.
     */
    private void initOfflineScreenView() {
        mVolumeBtn.setVisibility(View.VISIBLE);
        mPlayLevelBtn.setVisibility(View.VISIBLE);
        mPlayMiniBtn
                .setBackgroundResource(R.drawable.player_full_miniscreen_btn);
        mPlayMiniBtn.setVisibility(View.INVISIBLE);
    }

    private void initOnlyFullScreenView() {
        mVolumeBtn.setVisibility(View.VISIBLE);
        mPlayLevelBtn.setVisibility(View.VISIBLE);
        mPlayMiniBtn
                .setBackgroundResource(R.drawable.player_full_miniscreen_btn);
        mPlayMiniBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the view; every delayed job in this class runs there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FADE_OUT:
                hide();
                break;
            case SHOW_PROGRESS:
                updateProgress();
                break;
            case UPDATE_ROTATE_STATUS:
                mPlayer.setRotateStatus((Boolean) msg.obj);
                break;
            // Keeps polling every 300 ms; it stops only on playing, or when the queue is cleared
            // by changeDefinition, onChangeVideo or detach.
            case UPDATE_LOADING_STATUS:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    hideLoadingView();
                } else {
                    mHandler.sendEmptyMessageDelayed(UPDATE_LOADING_STATUS, 300);
                }
                break;
            case UPDATE_VOLUME_BUTTON_BG:
                setVolumeBtnBg();
                // Self-repeating every 500 ms until hide() or a queue clear removes it.
                mHandler.sendEmptyMessageDelayed(UPDATE_VOLUME_BUTTON_BG, 500);
                break;
            case HANDLE_DRAG_EVENT:
                handleDragEvent((Integer) msg.obj);
                break;
            case SHOW_LOADING_VIEW:
                showLoading();
            default:
                break;
            }
        }
    };

    /**
     * Quality entries are display labels from getDefinitionList, which showDefinitionsView
     * compares against getDefinition's labels. The quality button only becomes tappable from here.
     */
    private void setDefinition() {
        mInformation = mPlayer.getDefinitionInfo();
        mVideoDefinitionList = mInformation.getDefinitionList(mContext);
        mPlayLevelBtn.setClickable(true);
        setDefinition(mInformation.getCurrentDefinition());
    }

    /**
     * Toggles the quality panel. With an empty or missing list nothing opens; entries whose label
     * is absent from the list are greyed and made unclickable.
     */
    private void showDefinitionsView() {
        if (mDefinitionsLayout.isShown()) {
            mDefinitionsLayout.setVisibility(View.INVISIBLE);
        } else {
            if (mVideoDefinitionList == null
                    || mVideoDefinitionList.size() == 0) {
                return;
            }
            mDefinitionsLayout.setVisibility(View.VISIBLE);
            if (!mVideoDefinitionList.contains(getDefinition("ANDROID_SMOOTH"))) {
                mSmoothTextView.setTextColor(getResources().getColor(
                        R.color.color_ffaeaeae));
                mSmoothTextView.setClickable(false);
            }
            if (!mVideoDefinitionList.contains(getDefinition("ANDROID_STANDARD"))) {
                mStandardTextView.setTextColor(getResources().getColor(
                        R.color.color_ffaeaeae));
                mStandardTextView.setClickable(false);
            }
            if (!mVideoDefinitionList.contains(getDefinition("ANDROID_HD"))) {
                mHDTextView.setTextColor(getResources().getColor(
                        R.color.color_ffaeaeae));
                mHDTextView.setClickable(false);
            }
            mDefinitionsLayout.requestFocus();
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
        }
    }

    /**
     * One listener for every control, dispatched on view id; any exception is logged instead of
     * reaching the caller.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.full_controller_play) {
                    doPauseResume();
                    mHandler.removeMessages(FADE_OUT);
                    mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
                } else if (id == R.id.play_mini_screen) {
                    // Modes 2 and 3 fall through with no action.
                    if (mPlayMode == 0) {
                        mPlayer.setRotateStatus(true);
                        mPlayer.toMiniScreen();
                    } else if (mPlayMode == 1) {
                        mPlayer.setRotateStatus(true);
                        mPlayer.toFullScreen();
                    }
                } else if (id == R.id.play_level) {
                    showDefinitionsView();
                } else if (id == R.id.full_definition_smooth_text) {
                    String playLevel = ((TextView) v).getText().toString();
                    changeDefinition("ANDROID_SMOOTH", playLevel);
                } else if (id == R.id.full_definition_standard_text) {
                    String playLevel = ((TextView) v).getText().toString();
                    changeDefinition("ANDROID_STANDARD", playLevel);
                } else if (id == R.id.full_definition_hd_text) {
                    String playLevel = ((TextView) v).getText().toString();
                    changeDefinition("ANDROID_HD", playLevel);
                } else if (id == R.id.full_volume_btn) {
                    if (mVolumeLayout.isShown()) {
                        mVolumeLayout.setVisibility(View.INVISIBLE);
                    } else {
                        showVolumeView();
                    }
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, "on click exception: ", e);
            }
        }
    };

    /**
     * The symbol is compared with the current one, so tapping the active quality does nothing.
     * Otherwise every queued job (fade, progress, loading polls) is dropped before asking the
     * player to switch, and the button takes the tapped entry's text.
     */
    private void changeDefinition(String definition, String playLevel) {
        if (!mInformation.getCurrentDefinition().equals(definition)) {
            mHandler.removeCallbacksAndMessages(null);
            mPlayer.changeDefinition(definition);
            mPlayLevelBtn.setText(playLevel);
            mDefinitionsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing the queue here keeps delayed jobs from touching views or the player after removal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setDefinition(String definition) {
        mPlayLevelBtn.setText(getDefinition(definition));
    }

    /**
     * Maps a quality symbol to its localized label; any other symbol, or null, gives null.
     */
    private String getDefinition(String definitionSymbol) {
        if ("ANDROID_SMOOTH".equals(definitionSymbol)) {
            return mContext.getResources().getString(R.string.smooth);
        } else if ("ANDROID_STANDARD".equals(definitionSymbol)) {
            return mContext.getResources().getString(R.string.standard);
        } else if ("ANDROID_HD".equals(definitionSymbol)) {
            return mContext.getResources().getString(R.string.HD);
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        // In mode 0 Back acts as a tap on the mini button and is consumed; in other modes it falls
        // through to the default case.
        case KeyEvent.KEYCODE_BACK:
            if (mPlayMode == 0) {
                mPlayMiniBtn.performClick();
                break;
            }
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            result = adjustStreamVolume(true);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            result = adjustStreamVolume(false);
            break;
        }
        return result;
    }

    /**
     * With the volume panel open the key is consumed and the seek bar synced. Otherwise it returns
     * false so the system handles the key, while the icon poll starts to catch up with the new
     * level.
     */
    private boolean adjustStreamVolume(boolean raise) {
        boolean result = true;
		if (mVolumeLayout.isShown()) {
			int direction = raise ? AudioManager.ADJUST_RAISE
					: AudioManager.ADJUST_LOWER;
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					direction, 0);
			mCurrentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			mVolumeSeekBar.setProgress(mCurrentVolume);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
		} else {
			mHandler.removeMessages(UPDATE_VOLUME_BUTTON_BG);
			mHandler.sendEmptyMessage(UPDATE_VOLUME_BUTTON_BG);
			result = false;
		}
        return result;
    }

    /**
     * The seek bar is synced from the stream before showing, since volume may have changed while
     * the panel was hidden.
     */
    private void showVolumeView() {
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeekBar.setProgress(mCurrentVolume);
        mVolumeLayout.setVisibility(View.VISIBLE);
        mVolumeLayout.requestFocus();
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);
    }

    /**
     * Only user moves write the stream volume; the icon is refreshed for programmatic moves too,
     * such as those from showVolumeView.
     */
    private VerticalSeekBar.OnSeekBarChangeListener mVolumeChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                boolean fromUser) {
            if (fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
            setVolumeBtnBg();
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            mHandler.removeMessages(FADE_OUT);
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, DEFAULT_TIME_OUT);

        }

    };

    /**
     * Bands with maximum 15 (low 5, middle 10): 0 is mute, 1–5 low, 6–10 middle, 11–15 high.
     */
    private void setVolumeBtnBg() {
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume == 0) {
            mVolumeBtn
                    .setImageResource(R.drawable.player_full_volume_mute_btn);
        } else if (mCurrentVolume > 0 && mCurrentVolume <= mVolumeLow) {
            mVolumeBtn.setImageResource(R.drawable.player_full_volume_low_btn);
        } else if (mCurrentVolume > mVolumeLow
                && mCurrentVolume <= mVolumeMiddle) {
            mVolumeBtn
                    .setImageResource(R.drawable.player_full_volume_middle_btn);
        } else if (mCurrentVolume > mVolumeMiddle) {
            mVolumeBtn.setImageResource(R.drawable.player_full_volume_high_btn);
        }
    }

    public void setMute() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        setVolumeBtnBg();
    }

    /**
     * Clears all queued jobs, closes both panels and shows the controls with loading and no timer;
     * hideLoadingView brings back the fade and progress.
     */
    public void onChangeVideo() {
        mHandler.removeCallbacksAndMessages(null);
        if (mDefinitionsLayout.isShown()) {
            mDefinitionsLayout.setVisibility(View.INVISIBLE);
        }

        if (mVolumeLayout.isShown()) {
            mVolumeLayout.setVisibility(View.INVISIBLE);
        }

        if (mLoadingLayout != null) {
            show(0);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mHandler.removeMessages(FADE_OUT);
            mLoading = true;
        }
    }

    /**
     * Requires the context to be an Activity.
     */
    private boolean isSystemBarVisible(Context context) {
        boolean isVisible = true;
        int flag = ((Activity) context).getWindow().getDecorView()
                .getSystemUiVisibility();
        // the bar counts as visible while the hide-navigation flag is clear
        if ((flag & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            isVisible = false;
        }
        return isVisible;
    }

    private boolean canHideSystemBar() {
        if ((2 == mPlayMode)
                || (3 == mPlayMode))
            return true;
        else
            return false;
    }

    /**
     * Contract the host player implements; positions and durations are in milliseconds, as shown
     * by the time formatting and the seek scaling.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();

        /**
         * Notifies the player that the progress has been updated.
         */
        void onProgressChanged();

        TranscodingInformation getDefinitionInfo();

        void toFullScreen();

        void toMiniScreen();

        int getCurrentStatus();

        void setRotateStatus(boolean isRotate);

        void changeDefinition(String definition);
    }
}
