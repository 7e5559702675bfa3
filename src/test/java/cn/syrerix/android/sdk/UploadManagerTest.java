/*
 * Uploads a file through the client's upload manager and checks what the stub platform stored. The
 * listener records every progress value, every status, the reply and any failure into fields.
 * upload blocks until onSuccess or onFailure has run, so each test can assert right after it.
 * setUp installs the app runtime and gets a client, and tearDown releases it.
 */
package cn.syrerix.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.syrerix.android.sdk.callback.UploadListener;
import cn.syrerix.android.sdk.impl.UploadData;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.media.VideoService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformUploads;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SmvpClient client;
    private final List<Integer> progress = new ArrayList<Integer>();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private JSONObject response;
    private Exception failure;

    @Before
    public void setUp() throws Exception {
        AppRun.install();
        client = SmvpClient.getInstance(app, VideoService.PLATFORM_TOKEN);
    }

    @After
    public void tearDown() {
        client.release();
    }

    private void upload(File file) throws Exception {
        // Tags given as an array reach the stub joined by a comma, as the first test checks.
        UploadData data = new UploadData("第一课", "description", new String[] {"exam", "law"}, "7", true, file);
        data.setUploadListener(new UploadListener() {
            public void onProgressChanged(int value) {
                progress.add(value);
            }

            public void onSuccess(JSONObject reply) {
                response = reply;
            }

            public void onStatusChanged(int state) {
                statuses.add(state);
            }

            public void onFailure(Exception e) {
                failure = e;
            }
        });
        client.getUploadManager().upload(data);
        AppRun.until(() -> response != null || failure != null);
    }

    @Test
    public void fileUploadsWithProgressAndTheStubHoldsItsBytes() throws Exception {
        // Seed 8 makes the 100000 bytes the same on every run, so a byte mismatch reproduces.
        byte[] bytes = new byte[100000];
        new Random(8).nextBytes(bytes);
        File file = new File(app.getFilesDir(), "lesson.mp4");
        Files.write(file.toPath(), bytes);
        upload(file);
        assertNull(failure);
        // Only the final progress value must be 100; how many values come before it is not
        // checked.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(Arrays.asList(2, 4), statuses);
        // The stored upload is found by the id in the reply JSON, then its bytes and form fields
        // are compared.
        PlatformUploads.Upload stored = PlatformUploads.get(response.getString("id"));
        assertArrayEquals(bytes, stored.file);
        assertEquals("第一课", stored.fields.get("title"));
        assertEquals("exam,law", stored.fields.get("tags"));
    }

    @Test
    public void missingFileFailsThroughOnFailure() throws Exception {
        // A missing file must fail with an IOException, report only status 5 and never call
        // onSuccess.
        upload(new File(app.getFilesDir(), "missing.mp4"));
        assertTrue(failure instanceof java.io.IOException);
        assertEquals(Arrays.asList(5), statuses);
        assertNull(response);
    }
}
