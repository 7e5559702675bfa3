/*
 * Handler base that holds the activity only through a weak reference, so pending messages don't
 * keep it from being collected.
 */
package com.taltador.netvisit.webservice;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class TInvokeWebServiceThreadHandler extends Handler {
	WeakReference<Activity> act;
	public TInvokeWebServiceThreadHandler(Activity activity)
	{
		act = new WeakReference<Activity>(activity); 
	}
}
