/*
 * Turns Volley string replies into one success-or-failure callback pair for subclasses to
 * implement. Volley calls onResponse when a body is delivered and onErrorResponse for transport or
 * HTTP errors. Both paths end in onFailure, so each call reaches exactly one of the two abstract
 * methods.
 */
package cn.syrerix.android.sdk.callback;

import cn.syrerix.android.sdk.util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseListener implements Response.Listener<String>, Response.ErrorListener {

    private static final String LOG_TAG = ResponseListener.class.getSimpleName();

    @Override
    public void onResponse(String response) {
        try {
            // A JSON object carrying an "error" member is reported as a failure
            if (response.startsWith("{")) {
                JSONObject result = new JSONObject(response);
                if (!result.has("error")) {
                    onSuccess(response);
                }
                else {
                    onFailure(new Throwable(response));
                }
            }
            else {
                onSuccess(response);
            }
        }
        catch (JSONException ex) {
            Logger.e(LOG_TAG, "ResponseListener Exception:", ex);
            onFailure(ex);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.e(LOG_TAG, "onErrorResponse ", error);
        onFailure(error);
    }

    public abstract void onSuccess(String result);

    public abstract void onFailure(Throwable t);
}
