/*
 * Starts a web service call on a TInvokeWebServiceThread and routes its result back through a
 * handler created on the calling thread. The handler passes the "result" string to the callback.
 * When no network is available the thread never starts and the callback never fires.
 */
package com.taltador.netvisit.webservice;

import android.app.Activity;
import android.os.Message;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class InvokeWebService {
	public static void callWebService(Activity activity,final String wsNameSpace,final String wsURL,final String wsFunName, final List<BasicNameValuePair> wsParamter, final boolean isDotNetWs,final IProcessWebServiceReturn process)
	{
		TInvokeWebServiceThreadHandler handler = new TInvokeWebServiceThreadHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				String strReturn = msg.getData().getString("result");
				// A null callback makes the call fire-and-forget.
				if(process!=null)
					process.process(strReturn);
			}
		};
		
		TInvokeWebServiceThread thread = new TInvokeWebServiceThread(handler);
		
		thread.doStart(activity, wsNameSpace, wsURL, wsFunName, wsParamter, isDotNetWs);
	}
}
