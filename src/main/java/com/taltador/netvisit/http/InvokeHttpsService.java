/*
 * AsyncTask that turns a JSON object into a string, POSTs it as UTF-8 through HttpsHelp, and
 * passes the response to the callback on the main thread. It has no static starter, so the caller
 * constructs and executes it.
 */
package com.taltador.netvisit.http;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONObject;

public class InvokeHttpsService extends AsyncTask {
	Activity activity;
	String url;
	JSONObject json;
	IProcessServiceReturn process;
	
	public InvokeHttpsService(Activity AActivity,String AUrl,JSONObject AJsonObject,IProcessServiceReturn pro)
	{
		activity=AActivity;
		url=AUrl;
		json=AJsonObject;
		process=pro;
	}
	@Override
	protected Object doInBackground(Object... params) {
		// A null json or a failed request throws inside the try, so null reaches the callback.
		String stream=null;
		try {
			stream=HttpsHelp.sendPOSTRequestForInputStream(url, json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}
	@Override
	protected void onPostExecute(Object result)
	{
		process.process((String)result);
	}

}
