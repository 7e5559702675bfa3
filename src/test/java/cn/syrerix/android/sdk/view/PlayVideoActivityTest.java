package cn.syrerix.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.syrerix.android.sdk.R;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.media.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Test
    public void mode3PlaysTheEncryptedRenditionWithThePlayersSettings() throws Exception {
        AppRun.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("mode", 3).putExtra("id", "e1001").putExtra("definition", "ANDROID_HD")
                .putExtra("playerId", "pl-preview").putExtra("token", VideoService.PLATFORM_TOKEN);
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        final VideoView video = (VideoView) activity.findViewById(R.id.offline_video_view);
        AppRun.until(() -> video.getBufferPercentage() == 100 || ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(video.isPlaying());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("ANDROID_HD", video.getDefinitionInfo().getCurrentDefinition());
        activity.findViewById(R.id.full_controller_play).performClick();
        assertTrue(video.isPlaying());
        assertEquals(10500, video.getDuration());
    }
}
