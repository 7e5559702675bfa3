/*
 * Checks that NetTools answers from the ConnectivityManager's active network. With a connected
 * Wi-Fi network as the active one, it reports connected, TYPE_WIFI and that network's extra info
 * string, quotes included. With no active network, it reports not connected, -1 and the 无网络 name.
 */
package com.taltador.zbszx1.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetToolsTest {

    @Test
    public void queriesAnswerFromTheActiveNetworkAndWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info is given with its surrounding quotes, and getNetworkTypeName must return
        // it unchanged.
        shadowOf(wifi).setExtraInfo("\"campus\"");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(NetTools.isConnect(app));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetTools.getNetworkType(app));
        assertEquals("\"campus\"", NetTools.getNetworkTypeName(app));

        // No active network: each query falls back to its default and none of them throws.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetTools.isConnect(app));
        assertEquals(-1, NetTools.getNetworkType(app));
        assertEquals("无网络", NetTools.getNetworkTypeName(app));
    }
}
