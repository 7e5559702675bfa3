/*
 * Makes the platform's read-only GET calls through a Volley request queue that each manager
 * creates for itself. Each public call builds a path, and get adds the client's token at call time
 * and queues a StringRequest. Both the success and the error callback of that request are the same
 * listener. Requests are tagged with the manager so release cancels only its own before stopping
 * the queue. getApiUrl is static so the upload and download tasks build addresses the same way.
 */
package cn.syrerix.android.sdk;

import android.content.Context;
import android.net.Uri;

import cn.syrerix.android.sdk.callback.ResponseListener;
import cn.syrerix.android.sdk.util.Logger;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The video platform's calls, made with the client's token. Each answer reaches the given
 * ResponseListener on the main thread.
 */
public class VideoManager {

    /**
     * The platform's API. Every call is a GET of a path under it with the token as a parameter.
     */
    public static final String API_URL = "http://api.smvp.example/v1";
    private final String LOG_TAG = getClass().getSimpleName();
    private SmvpClient mClient;
    private RequestQueue mRequestQueue;

    protected VideoManager(SmvpClient client, Context context) {
        mClient = client;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The address of a platform path with the token, such as "/entries/ID?token=...".
     */
    public static String getApiUrl(String path, String token) {
        // Only the token is encoded by appendQueryParameter; the path is joined as given, which is
        // why callers encode ids with Uri.encode first.
        return Uri.parse(API_URL + path).buildUpon().appendQueryParameter("token", token)
                .build().toString();
    }

    /**
     * Answers a JSON array of the publisher's players (SimplePlayerProperty).
     */
    public void getAllPlayers(ResponseListener listener) {
        get("/players", listener);
    }

    /**
     * Answers one player's settings (PlayerProperty).
     */
    public void getPlayerProperty(String playerId, ResponseListener listener) {
        get("/players/" + Uri.encode(playerId), listener);
    }

    /**
     * Answers a video's transcoding information (TranscodingInformation).
     */
    public void getTranscodingInformation(String videoId, ResponseListener listener) {
        get("/entries/" + Uri.encode(videoId), listener);
    }

    private void get(String path, ResponseListener listener) {
        // The token is read from the client on every call, so a token changed on the client
        // applies from the next request.
        String url = getApiUrl(path, mClient.getToken());
        Logger.i(LOG_TAG, "GET " + url);
        // The listener is passed as both Response.Listener and Response.ErrorListener, so one
        // object receives either the body string or the VolleyError.
        StringRequest request = new StringRequest(url, listener, listener);
        // The tag is what lets cancelAll(this) in release reach exactly the requests made through
        // this manager.
        request.setTag(this);
        mRequestQueue.add(request);
    }

    /**
     * Cancels what is still pending and stops the queue.
     */
    public void release() {
        mRequestQueue.cancelAll(this);
        // After stop the queue's dispatchers no longer run, so requests added later get no answer.
        mRequestQueue.stop();
    }
}
