/*
 * Sends four requests from the netvisit library to the stub server in one test. They are a form
 * POST from a map, the same POST from a string, a JSON POST over HTTPS to the stub's port, and a
 * SOAP Add call. print supplies each callback, which prints the reply and counts it. The test
 * waits until all four callbacks have run and asserts nothing.
 */
package com.taltador.netvisit;

import android.app.Activity;

import com.taltador.netvisit.http.HttpPostVisit;
import com.taltador.netvisit.http.HttpPostVisitByStringParamter;
import com.taltador.netvisit.http.IProcessServiceReturn;
import com.taltador.netvisit.http.InvokeHttpsService;
import com.taltador.netvisit.netstate.TNetworkState;
import com.taltador.netvisit.webservice.InvokeWebService;
import com.taltador.zbszx1.AppRun;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The netvisit library's example (README: mvn -B test -Dtest=NetvisitExample): its four calls
 * against the stub server, each reply printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class NetvisitExample {

    /**
     * Raised by each callback; the final wait compares it with 4.
     */
    private int replies;

    private IProcessServiceReturn print(final String call) {
        return result -> {
            System.out.println(call + " -> " + result);
            replies++;
        };
    }

    @Test
    public void run() throws Exception {
        StubServer stub = AppRun.install();
        // A real Activity supplies the Context that the network check, the HTTPS call and the SOAP
        // call take.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("network available: " + TNetworkState.isNetworkAvailable(activity));
        String login = "http://service.example/exam/httpclient/vlogin.ashx";
        HttpPostVisit.doPost(login, Collections.singletonMap("uniqueid", "example-device"), "UTF-8", print("form POST (map)"));
        HttpPostVisitByStringParamter.doPost(login, "username=student01&password=secret88", "UTF-8", print("form POST (string)"));
        new InvokeHttpsService(activity, "https://localhost:" + stub.httpsPort() + "/exam/httpclient/vlogin.ashx",
                new JSONObject().put("username", "13800000001").put("password", "abc123"), print("JSON over HTTPS")).execute();
        // The callback is passed as print(...)::process, adapting it to the callback type
        // callWebService expects.
        InvokeWebService.callWebService(activity, "http://tempuri.org/", "http://ws.example/ws/Calculator.asmx", "Add",
                Arrays.asList(new BasicNameValuePair("a", "19"), new BasicNameValuePair("b", "23")), true,
                print("SOAP Add(19, 23)")::process);
        AppRun.until(() -> replies == 4);
    }
}
