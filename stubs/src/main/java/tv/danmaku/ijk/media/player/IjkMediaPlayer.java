// Stand-in for ijkplayer's IjkMediaPlayer, a native video renderer that can't be had here. It
// decodes and draws nothing, but it reads the HLS playlist and then every segment from its data
// source, so the stream really passes through the SDK's LocalHttpServer. The duration is the sum
// of the playlist's #EXTINF values; the position follows SystemClock while playing. A segment
// whose 188-byte packets do not start with the MPEG-TS sync byte 0x47 is reported as an error.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final int TS_PACKET_SIZE = 188;
    private static final int TS_SYNC_BYTE = 0x47;

    /**
     * Every listener is called on the main thread, whichever thread made the player, unlike
     * ijkplayer, which delivers its events on the creating thread's looper when that thread has
     * one.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private volatile boolean mReleased;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mLooping;
    private long mDuration;
    private long mBasePosition;
    private long mStartClock;
    private Thread mLoader;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mLooping) {
                mBasePosition = 0;
                mStartClock = SystemClock.uptimeMillis();
                scheduleCompletion();
                return;
            }
            mBasePosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Nothing is drawn.
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Only sources that start with "http" are accepted, and anything else throws IOException
        // at once, unlike ijkplayer, which also opens local files and the other protocols FFmpeg
        // supports.
        if (path == null || !path.startsWith("http")) {
            throw new IOException("Unsupported data source: " + path);
        }
        mDataSource = path;
    }

    @Override
    public void prepareAsync() {
        mLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "IjkMediaPlayer-loader");
        mLoader.setDaemon(true);
        mLoader.start();
    }

    /**
     * Reads the playlist, reports prepared, then reads each segment in order and reports the
     * buffered share of segments.
     */
    private void load() {
        try {
            URL playlistUrl = new URL(mDataSource);
            String playlist = new String(read(playlistUrl), "UTF-8");
            // Unlike ijkplayer, which also plays ordinary media files such as MP4, any source that
            // is not an HLS playlist ends in a malformed-media error.
            if (!playlist.startsWith("#EXTM3U")) {
                postError(MEDIA_ERROR_MALFORMED);
                return;
            }
            List<URL> segments = new ArrayList<URL>();
            double seconds = 0;
            for (String line : playlist.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    segments.add(new URL(playlistUrl, line));
                }
            }
            final long duration = Math.round(seconds * 1000);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mReleased) {
                        return;
                    }
                    mDuration = duration;
                    mPrepared = true;
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                }
            });
            for (int i = 0; i < segments.size() && !mReleased; i++) {
                if (!isTransportStream(read(segments.get(i)))) {
                    postError(MEDIA_ERROR_MALFORMED);
                    return;
                }
                final int percent = (i + 1) * 100 / segments.size();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased && mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                        }
                    }
                });
            }
        } catch (IOException e) {
            postError(MEDIA_ERROR_IO);
        } catch (NumberFormatException e) {
            postError(MEDIA_ERROR_MALFORMED);
        }
    }

    private static byte[] read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isTransportStream(byte[] data) {
        if (data.length == 0) {
            return false;
        }
        for (int i = 0; i < data.length; i += TS_PACKET_SIZE) {
            if ((data[i] & 0xff) != TS_SYNC_BYTE) {
                return false;
            }
        }
        return true;
    }

    private void postError(final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                stopClock();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying || mReleased) {
            return;
        }
        if (mBasePosition >= mDuration) {
            mBasePosition = 0;
        }
        mStartClock = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
    }

    @Override
    public void pause() {
        stopClock();
    }

    private void stopClock() {
        if (mPlaying) {
            mBasePosition = getCurrentPosition();
            mPlaying = false;
        }
        mHandler.removeCallbacks(mCompletion);
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, mDuration - mBasePosition);
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        mBasePosition = Math.max(0, Math.min(msec, mDuration));
        mStartClock = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleCompletion();
        }
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mBasePosition;
        }
        return Math.min(mDuration, mBasePosition + SystemClock.uptimeMillis() - mStartClock);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mLoader != null) {
            mLoader.interrupt();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
