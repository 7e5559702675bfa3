/*
 * Drives PlayVideoActivity and HistoryPlayVideoActivity around the SDK VideoView, with video e1001
 * lasting 10500 ms. play() builds a fresh activity from an intent carrying the id extra, as the
 * two list screens send it, and stores the activity and its VideoView for the test. idle()
 * advances the paused main looper's clock, which playback follows, so positions and times can be
 * asserted exactly. The tests cover progress display, definition switching, pause, resume and
 * seek, full screen and volume, a player list the service refuses, and an unknown video.
 */
package com.taltador.zbszx1.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.syrerix.android.sdk.view.VerticalSeekBar;
import cn.syrerix.android.sdk.view.VideoView;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.R;

import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayVideoActivityTest {

    /**
     * Both fields are replaced by each play() call, so after a second call they refer to the newer
     * activity.
     */
    private Activity activity;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        AppRun.install();
    }

    /** Starts the player as PublicClassActivity does for an item, or as MyClass does for a section. */
    private void play(Class<? extends Activity> screen, String extra, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(extra, id);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        video = (VideoView) activity.findViewById(R.id.video_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        // Runs every task that falls due within the next millis ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aPublicClassItemPlaysWithItsProgressOnTheControls() throws Exception {
        play(PlayVideoActivity.class, "videoId", "e1001");
        AppRun.until(() -> video.isPlaying() && video.getBufferPercentage() == 100);
        assertEquals(10500, video.getDuration());
        assertEquals("标清", text(R.id.play_level));
        // After 4 s of playback, a DOWN on the video brings up the controls, whose times and
        // progress are checked next.
        idle(4000);
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.screenshot(activity, "playing");
        assertEquals("00:04", text(R.id.current_time));
        // 10500 ms shows as 00:10: the seconds are truncated, not rounded.
        assertEquals("00:10", text(R.id.end_time));
        // The seek bar runs to 1000. 1000 * 4000 / 10500 is 380 in integer arithmetic, and the bar
        // may be off by up to 10.
        assertEquals(1000 * 4000 / 10500, ((SeekBar) activity.findViewById(R.id.playback_progress)).getProgress(), 10);
        // 7 s more makes 11000 ms in all, past the 10500 ms end. Playback has stopped with the
        // position at the duration.
        idle(7000);
        assertFalse(video.isPlaying());
        assertEquals(10500, video.getCurrentPosition());
    }

    @Test
    public void aSectionSwitchesDefinitionAndKeepsItsPosition() throws Exception {
        play(HistoryPlayVideoActivity.class, "sectionid", "e1001");
        AppRun.until(() -> video.isPlaying());
        idle(3000);
        // play_level opens the definition menu. Choosing the smooth option restarts playback at
        // ANDROID_SMOOTH, labelled 流畅, from at least the 3 s already played.
        activity.findViewById(R.id.play_level).performClick();
        activity.findViewById(R.id.full_definition_smooth_text).performClick();
        AppRun.until(() -> video.isPlaying());
        assertEquals("ANDROID_SMOOTH", video.getDefinitionInfo().getCurrentDefinition());
        assertEquals("流畅", text(R.id.play_level));
        assertTrue(video.getCurrentPosition() >= 3000);
    }

    @Test
    public void theControlsPauseResumeAndSeek() throws Exception {
        play(PlayVideoActivity.class, "videoId", "e1001");
        AppRun.until(() -> video.isPlaying());
        // The play button pauses; 2 s of idling must then leave the position unchanged. A second
        // tap resumes.
        activity.findViewById(R.id.full_controller_play).performClick();
        long paused = video.getCurrentPosition();
        idle(2000);
        assertFalse(video.isPlaying());
        assertEquals(paused, video.getCurrentPosition());
        activity.findViewById(R.id.full_controller_play).performClick();
        assertTrue(video.isPlaying());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.playback_progress);
        // The middle of the track between the paddings. For a width of 300 with 10 of padding each
        // side, that is 10 + 280 / 2 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
        idle(200);
        // A tap at the middle seeks to half of 10500, which is 5250. The 200 ms idle allows that
        // much drift.
        assertEquals(5250, video.getCurrentPosition(), 200);
    }

    @Test
    public void fullScreenOffersTheVolumeAndTheButtonReturnsToMiniScreen() throws Exception {
        play(PlayVideoActivity.class, "videoId", "e1001");
        AppRun.until(() -> video.isPlaying());
        // Kept to check that leaving full screen restores the mini height.
        int miniHeight = video.getLayoutParams().height;
        // The same button toggles: first to landscape with a MATCH_PARENT video, then back to
        // portrait.
        activity.findViewById(R.id.play_mini_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        activity.findViewById(R.id.full_volume_btn).performClick();
        VerticalSeekBar volume = (VerticalSeekBar) activity.findViewById(R.id.full_volume_seekbar);
        assertTrue(volume.isShown());
        idle(100);
        long now = SystemClock.uptimeMillis();
        // y 0 is the top of the vertical bar. The assertion shows this sets STREAM_MUSIC to the
        // bar's maximum.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.play_mini_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(miniHeight, video.getLayoutParams().height);
    }

    @Test
    public void noPlayersOrNoPlayerListShowsTheToast() throws Exception {
        // The first publisher of the seed's video entry. Emptying its players list, or revoking
        // its token, must each end in the player-load error toast.
        JsonObject publisher = AppRun.install().seed.getAsJsonObject("video").getAsJsonArray("publishers")
                .get(0).getAsJsonObject();
        JsonArray players = publisher.getAsJsonArray("players");
        publisher.add("players", new JsonArray());
        try {
            play(PlayVideoActivity.class, "videoId", "e1001");
            AppRun.until(() -> "加载视频播放器异常".equals(ShadowToast.getTextOfLatestToast()));
            publisher.add("players", players);
            publisher.addProperty("token", "revoked");
            // Clears the first toast, so the second wait cannot be met by it.
            ShadowToast.reset();
            play(PlayVideoActivity.class, "videoId", "e1001");
            AppRun.until(() -> "加载视频播放器异常".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(video.isPlaying());
        } finally {
            publisher.add("players", players);
            // The finally block puts back the players list and the platform token, even if an
            // assertion failed.
            publisher.addProperty("token", VideoService.PLATFORM_TOKEN);
        }
    }

    @Test
    public void anUnknownVideoShowsTheErrorDialog() throws Exception {
        // An id the service does not know gives an AlertDialog with the missing-resource message,
        // and nothing plays.
        play(PlayVideoActivity.class, "videoId", "no-such-video");
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资源不存在", shadowOf(dialog).getMessage().toString());
        assertFalse(video.isPlaying());
    }
}
