/*
 * Exercises the netvisit helpers against the stub server inside Robolectric: a form POST, an HTTPS
 * JSON POST, .NET-style and plain SOAP calls including a fault, the offline path, and the
 * connectivity rebroadcast. Every asynchronous helper hands its string reply to the shared results
 * list through results::add. Each test then pumps the main looper with AppRun.until until the
 * expected number of replies is there. setUp runs AppRun.install before building a bare Activity,
 * so the stub is serving and permissions are granted before any helper uses that Context.
 */
package com.taltador.netvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taltador.netvisit.http.HttpPostVisit;
import com.taltador.netvisit.http.InvokeHttpsService;
import com.taltador.netvisit.netstate.NetworkStateBroadcastReciver;
import com.taltador.netvisit.webservice.InvokeWebService;
import com.taltador.zbszx1.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetvisitTest {

    /**
     * Every callSoap request goes to this endpoint; the tests expect answers there for the Add,
     * Concat and Divide methods.
     */
    private static final String SOAP_URL = "http://ws.example/ws/Calculator.asmx";

    private StubServer stub;
    private Activity activity;
    /**
     * Replies in arrival order. JUnit creates a new test object per test method, so each test
     * starts with an empty list.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        stub = AppRun.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds positional parameters named p0, p1, ... from the values in order. For example ("Add",
     * true, "2", "40.5") sends p0=2 and p1=40.5 in the tempuri.org namespace.
     */
    private void callSoap(String method, boolean dotNet, String... values) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (int i = 0; i < values.length; i++) {
            params.add(new BasicNameValuePair("p" + i, values[i]));
        }
        InvokeWebService.callWebService(activity, "http://tempuri.org/", SOAP_URL, method, params, dotNet, results::add);
    }

    /** The exam service's sign-in reply, which names the user it read from the request. */
    private void assertSignedInAs(String username) throws Exception {
        // Only the first reply is parsed and checked; later replies are ignored.
        AppRun.until(() -> !results.isEmpty());
        JSONObject reply = new JSONObject(results.get(0));
        assertEquals(1010, reply.getJSONObject("status").getInt("code"));
        assertEquals(username, reply.getJSONObject("result").getString("username"));
    }

    @Test
    public void mapFormPostReachesTheStubWithItsFieldsEncoded() throws Exception {
        // LinkedHashMap keeps the fields in insertion order. The values hold a space, ampersand,
        // plus, slash, equals, percent and non-ASCII text, so the echoed username matches only if
        // doPost encodes each value in UTF-8 and "&opentype=x" is not split off as a separate
        // field.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("username", "张 三&opentype=x");
        form.put("openid", "a+b/c=%");
        form.put("opentype", "qq");
        HttpPostVisit.doPost("http://service.example/exam/httpclient/vlogin.ashx", form, "UTF-8", results::add);
        assertSignedInAs("张 三&opentype=x");
    }

    @Test
    public void httpsCallReturnsTheStubsAnswerToThePostedJson() throws Exception {
        // The URL targets the stub's HTTPS port on localhost directly. The reply must name the
        // username taken from the posted JSON body.
        JSONObject json = new JSONObject().put("username", "student01").put("password", "secret88");
        new InvokeHttpsService(activity, "https://localhost:" + stub.httpsPort() + "/exam/httpclient/vlogin.ashx",
                json, results::add).execute();
        assertSignedInAs("student01");
    }

    @Test
    public void dotNetSoapCallReturnsTheComputedResultToTheHandler() throws Exception {
        callSoap("Add", true, "2", "40.5");
        // Checked before any waiting, so callWebService must show the ProgressDialog synchronously
        // while the request is still pending.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppRun.until(() -> !results.isEmpty());
        // The handler receives the result as text: 2 plus 40.5 gives "42.5".
        assertEquals(Arrays.asList("42.5"), results);
    }

    @Test
    public void plainSoapCallAndAFaultBothReachTheHandler() throws Exception {
        // The values contain < and &, so the reply must be the unescaped concatenation "a<b&c".
        callSoap("Concat", false, "a<b", "&c");
        // Waiting for the first reply before the second call keeps the order in results
        // deterministic.
        AppRun.until(() -> results.size() == 1);
        // Divide with a single parameter is expected to fault, and the handler then receives an
        // empty string, the second entry asserted below.
        callSoap("Divide", true, "1");
        AppRun.until(() -> results.size() == 2);
        assertEquals(Arrays.asList("a<b&c", ""), results);
    }

    @Test
    public void offlineSoapCallToastsAndNeverCallsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper must show a toast at once and show no progress dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        callSoap("Add", true, "1", "1");
        assertEquals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f2\ufffd\ufffd\ufffd\ufffd\ufffd", ShadowToast.getTextOfLatestToast());
        // Sleeping and then idling the looper gives a stray background reply time to arrive. An
        // empty list therefore means the handler was never called, not merely that it was called
        // late.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rebroadcastCarriesTheNetworkState() throws Exception {
        // Records the networkState extra of each rebroadcast, or false when the extra is absent.
        List<Boolean> states = new ArrayList<Boolean>();
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getBooleanExtra("networkState", false));
            }
        }, new IntentFilter(NetworkStateBroadcastReciver.CHECKNETWORKACTION), Context.RECEIVER_NOT_EXPORTED);
        // The first CONNECTIVITY_ACTION goes out while the default network is connected and must
        // be rebroadcast as true. After the active network is cleared, the second must be
        // rebroadcast as false.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> states.size() == 1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> states.size() == 2);
        assertEquals(Arrays.asList(true, false), states);
    }
}
