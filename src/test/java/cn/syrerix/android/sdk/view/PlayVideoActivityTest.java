/*
 * Tests PlayVideoActivity in mode 3, which gets a video id, player id and token instead of a
 * folder, and also tests the SDK's local HTTP server. The first test loads the HD rendition and
 * expects no alert and no playback until the play control is clicked. The second empties a seeded
 * video's renditions and expects the no-available-url dialog; it restores them in finally so later
 * tests see the original seed. The third fetches stub addresses through the local server.
 */
package cn.syrerix.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.syrerix.android.sdk.R;
import cn.syrerix.android.sdk.SmvpClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.media.VideoService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        // Also ends on any alert, so a load error shows up as the non-null dialog asserted next
        // instead of a hang.
        AppRun.until(() -> video.getBufferPercentage() == 100 || ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Not auto-playing and a music volume of 0 are the settings this test expects from
        // pl-preview.
        assertFalse(video.isPlaying());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("ANDROID_HD", video.getDefinitionInfo().getCurrentDefinition());
        activity.findViewById(R.id.full_controller_play).performClick();
        assertTrue(video.isPlaying());
        assertEquals(10500, video.getDuration());
    }

    @Test
    public void aVideoWithoutRenditionsHasNoAvailableUrl() throws Exception {
        // Takes the first entry of the first publisher from the seed that AppRun.install returns;
        // the renditions are edited on that same object.
        JsonObject entry = AppRun.install().seed.getAsJsonObject("video").getAsJsonArray("publishers").get(0)
                .getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
        JsonArray renditions = entry.getAsJsonArray("renditions");
        entry.add("renditions", new JsonArray());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                    .putExtra("mode", 3).putExtra("id", entry.get("id").getAsString())
                    .putExtra("playerId", "pl-preview").putExtra("token", VideoService.PLATFORM_TOKEN);
            PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
            AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.no_available_url),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Puts the original renditions back even if the assertion failed.
            entry.add("renditions", renditions);
        }
    }

    /** What the SDK's local server answers for a remote address. */
    private static String throughLocalServer(String remote) throws Exception {
        // Asks the local server for the local form of a remote address, then reads the whole
        // response as UTF-8.
        InputStream in = new URL(SmvpClient.getLocalHttpServer().getLocalUrl(remote)).openStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return body;
    }

    @Test
    public void theLocalServerForwardsAnHttpsAddressWithItsQueryAndAWholeRewrittenPlaylist() throws Exception {
        String remote = "https://localhost:" + AppRun.install().httpsPort();
        // A client is created so the local server can be used; the instance itself is not kept.
        SmvpClient.getInstance(RuntimeEnvironment.getApplication(), VideoService.PLATFORM_TOKEN);
        // The token travels in the query string, and only a forwarded query lets the players list
        // come back with pl-preview.
        String players = throughLocalServer(remote + "/v1/players?token=" + VideoService.PLATFORM_TOKEN);
        assertTrue(players, players.contains("pl-preview"));
        String playlist = throughLocalServer(remote + "/hls/e1001/e1001-standard/playlist.m3u8");
        // Ending with the end tag and CRLF shows the whole rewritten playlist came through, not a
        // truncated one.
        assertTrue(playlist, playlist.endsWith("#EXT-X-ENDLIST\r\n"));
    }
}
