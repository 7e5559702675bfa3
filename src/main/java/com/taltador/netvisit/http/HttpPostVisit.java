/*
 * Sends a POST with map parameters through HttpVisit on AsyncTask's shared thread pool, then gives
 * the response text to an IProcessServiceReturn callback on the main thread. doPost builds the
 * task and starts it in one call.
 */
package com.taltador.netvisit.http;

import android.os.AsyncTask;

import java.util.Map;

public class HttpPostVisit extends AsyncTask {
	private String url;
	private Map<String,String> paramters=null;
	private String enc="UTF-8";
	IProcessServiceReturn proc;
	public HttpPostVisit(String AUrl,Map<String,String> AParams,String AEncoding,IProcessServiceReturn pro)
	{
		url=AUrl;
		paramters=AParams;
		enc=AEncoding;
		proc=pro;
	}
	public static void doPost(String AUrl,Map<String,String> AParams,String AEncoding,IProcessServiceReturn pro)
	{
		HttpPostVisit hpv=new HttpPostVisit(AUrl,AParams,AEncoding,pro);
		// The thread-pool executor lets several posts run at once instead of queuing on
		// AsyncTask's serial default.
		hpv.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Any exception is printed and null is returned, so on failure the callback receives null.
		String stream=null;
		try {
			stream=HttpVisit.sendPostRequest(url, paramters, enc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}
	@Override
	protected void onPostExecute(Object result)
	{
		proc.process((String)result);
	}
	
}
