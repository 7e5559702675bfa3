package com.taltador.zbszx1.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.syrerix.android.sdk.SmvpClient;
import cn.syrerix.android.sdk.VideoManager;
import cn.syrerix.android.sdk.callback.ResponseListener;

/**
 * Bound service that holds the video platform client for the playback screens.
 */
public class VideoService extends Service {

	/** The app's token on the video platform. */
	public static final String PLATFORM_TOKEN = "zbszx1-smvp-token";

	/**
	 * Binds local callers to this service. It holds the client for the video platform, which is
	 * created in onCreate and released in onDestroy. The binder simply returns the service itself,
	 * so callers call its methods directly in the same process.
	 */
	private final IBinder mBinder = new VideoBinder();
	private SmvpClient mClient;

	public class VideoBinder extends Binder {
		public VideoService getService() {
			return VideoService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is created once per service instance, so every bound screen shares it.
		mClient = SmvpClient.getInstance(getApplication(), PLATFORM_TOKEN);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The client is released only here, so getVideoManager works only between onCreate and
		// onDestroy.
		mClient.release();
		super.onDestroy();
	}

	public VideoManager getVideoManager() {
		return mClient.getVideoManager();
	}

	/** Asks the platform for its list of players; the listener gets the JSON array. */
	public void getAllPlayers(ResponseListener listener) {
		getVideoManager().getAllPlayers(listener);
	}
}
