/*
 * Binds VideoService once for the whole process and hands it out to the playback screens. A screen
 * first calls onActivityCreate to start the bind, then calls getVideoService; listeners that ask
 * before the connection is made wait in mListeners until onServiceConnected serves them.
 */
package com.taltador.zbszx1.media;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The app's Application. Playback screens call onActivityCreate() to bind VideoService, then
 * getVideoService() to be handed the bound service as soon as it is connected.
 */
public class LocalApplication extends Application {

	/** Receives the bound VideoService. */
	public interface ServiceListener {
		void onServiceConnected(VideoService service);
	}

	private VideoService mVideoService;
	/**
	 * This becomes true only when bindService accepts the request. It is never set back to false,
	 * so the service is bound at most once.
	 */
	private boolean mBound = false;
	private ArrayList<ServiceListener> mListeners = new ArrayList<ServiceListener>();

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mVideoService = ((VideoService.VideoBinder) binder).getService();
			// The listeners are copied and the list cleared before any callback runs. That way
			// each waiting listener is called exactly once, and a listener that asks again during
			// its callback gets the service directly.
			ArrayList<ServiceListener> listeners = new ArrayList<ServiceListener>(mListeners);
			mListeners.clear();
			for (ServiceListener listener : listeners) {
				listener.onServiceConnected(mVideoService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, later calls to getVideoService queue up again until the system
			// reconnects the service.
			mVideoService = null;
		}
	};

	/** Binds VideoService the first time a playback screen is created. */
	public void onActivityCreate() {
		// If bindService returned false, mBound stays false, so the next screen to be created
		// tries to bind again.
		if (!mBound) {
			mBound = bindService(new Intent(this, VideoService.class), mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/** Hands the bound service to the listener now, or once it is connected. */
	public void getVideoService(ServiceListener listener) {
		if (mVideoService != null) {
			listener.onServiceConnected(mVideoService);
		} else {
			mListeners.add(listener);
		}
	}
}
