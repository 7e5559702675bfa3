/*
 * Same flow as the map-based POST task, but the body is a single parameter string passed to
 * HttpVisit's string overload. The response text reaches an IProcessServiceReturn callback on the
 * main thread.
 */
package com.taltador.netvisit.http;

import android.os.AsyncTask;

public class HttpPostVisitByStringParamter extends AsyncTask {
	private String url;
	private String paramter="";
	private String enc="UTF-8";
	IProcessServiceReturn proc;
	public HttpPostVisitByStringParamter(String AUrl,String AParam,String AEncoding,IProcessServiceReturn pro)
	{
		url=AUrl;
		paramter=AParam;
		enc=AEncoding;
		proc=pro;
	}
	public static void doPost(String AUrl,String AParamter,String AEncoding,IProcessServiceReturn pro)
	{
		HttpPostVisitByStringParamter hpv=new HttpPostVisitByStringParamter(AUrl,AParamter,AEncoding,pro);
		// Runs on the shared thread pool so parallel posts don't wait for each other.
		hpv.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Stays null if the request throws, and that null is what the callback receives.
		String stream=null;
		try {
			stream=HttpVisit.sendPostRequest(url, paramter, enc);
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
