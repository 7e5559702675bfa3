/*
 * Thread that makes one web service call through TInvokeWebService.GetResponse and posts the
 * result string to a Handler, in a Bundle under "result". A doStart overload fills the fields and
 * starts the thread. A Thread can be started only once, so each instance gets one doStart. The
 * Context overload first checks connectivity and shows a non-cancelable progress dialog, which run
 * dismisses after the call; when offline it returns without starting.
 */
package com.taltador.netvisit.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltador.netvisit.netstate.TNetworkState;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TInvokeWebServiceThread extends java.lang.Thread{

	/**
	 * Receives the result message, which is processed on the handler's own thread.
	 */
	private Handler handle = null;
	/**
	 * Created only by the Context overload; it stays null otherwise, so run skips dismissing it.
	 */
	private ProgressDialog progressDlg = null;
	
	private String wsNameSpace;
	private String wsURL;
	private String methodName;
	private List<BasicNameValuePair> params;
	private Boolean isDotNetWebservice;
	
	public TInvokeWebServiceThread(Handler handler){
		handle = handler;
	}
	
	public void doStart(String ANameSpace,String AWsURL,String methodName,List<BasicNameValuePair> params,Boolean IsDotNetWebservice) {
		this.wsNameSpace = ANameSpace;
		this.wsURL = AWsURL;
		this.methodName = methodName;
		this.params = params;
		this.isDotNetWebservice = IsDotNetWebservice;
		this.start();
	}	

	public void doStart(Context context,String ANameSpace,String AWsURL,String methodName,List<BasicNameValuePair> params,Boolean IsDotNetWebservice) {
		// When offline, checkNetworkState has already shown a toast; nothing starts and no result
		// is posted.
		if(!checkNetworkState(context))
			return;
		this.wsNameSpace = ANameSpace;
		this.wsURL = AWsURL;
		this.methodName = methodName;
		this.params = params;
		this.isDotNetWebservice = IsDotNetWebservice;
		progressDlg = new ProgressDialog(context);
		progressDlg.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		progressDlg.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0535\ufffd......");
		progressDlg.setIndeterminate(false);
		progressDlg.setCancelable(false);
		progressDlg.show();
		this.start();
	}
	
	@Override
	public void run() {
		super.run();
		// Starts empty, so a failed call still posts a message carrying "".
		String result = "";
		try {
			result = TInvokeWebService.GetResponse(this.wsNameSpace, this.wsURL, this.methodName, this.params,isDotNetWebservice);
		} catch (Exception e) {
			System.out.println("\ufffd\ufffd\ufffd\u00f7\ufffd\ufffd\ufffd\ufffd\ucce3(" + this.methodName + ")\r\n" + e.getMessage());
		}
		
		if(progressDlg!=null)
			progressDlg.dismiss();
		
		// obtainMessage takes a pooled Message that is already targeted at this handler.
		Message message = handle.obtainMessage();
		Bundle bundle = new Bundle();  
        bundle.putString("result", result);  
        message.setData(bundle);
        handle.sendMessage(message);
	}
	
	/**
	 * Returns the availability flag, and shows a short toast only when the context is non-null and
	 * the network is down.
	 */
	public static boolean checkNetworkState(Context context)
	{
		 boolean netState = TNetworkState.isNetworkAvailable(context);
		 
		 if(context != null && !netState)
		 {
			 Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f2\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		 }
		 return netState;
	}
	
}
