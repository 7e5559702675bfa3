/*
 * Receiver that checks network availability on each broadcast it gets. It rebroadcasts the result
 * as a boolean "networkState" extra under CHECKNETWORKACTION, so other components can listen for a
 * single app-specific action.
 */
package com.taltador.netvisit.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateBroadcastReciver extends BroadcastReceiver {
	public static final String CHECKNETWORKACTION = "com.taltador.action.broadcast.checknet";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean netState = TNetworkState.isNetworkAvailable(context);
		
        Intent it=new Intent();
        it.setAction(CHECKNETWORKACTION);  
        it.putExtra("networkState", netState);
        context.sendBroadcast(it);
	}
}
