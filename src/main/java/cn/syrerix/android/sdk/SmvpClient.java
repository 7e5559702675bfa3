/*
 * Holds one client per process, with its token and application, and lazily creates the video,
 * upload and download managers. Each manager is built once, through a synchronized init method
 * that rechecks for null. Construction also starts a static local HTTP server, which
 * getLocalHttpServer starts again if the field is null. release tears down the managers and the
 * server and clears the singleton, so the next getInstance builds a new client.
 */
package cn.syrerix.android.sdk;

import android.app.Application;
import android.content.Context;

import cn.syrerix.android.sdk.httpserver.LocalHttpServer;
import cn.syrerix.android.sdk.util.Logger;

import java.io.File;
import java.io.IOException;

public class SmvpClient {
	private static LocalHttpServer  localHttpServer;
	private String mToken;
	private static SmvpClient mClient = null;
	private Application mApplication;
	private static final String LOG_TAG = SmvpClient.class.getSimpleName();
	private UploadManager mUploadManager = null;
	private DownloadManager mDownloadManager = null;
	private VideoManager mVideoManager = null;
	
	private SmvpClient(Application application, String token) {
		Logger.i(LOG_TAG, "init SmvpClient++++++++++++++++");
		mToken = token;
		mApplication  = application;
		startLocalHttpServer();
	}
	
	/**
	 * The unlocked null check is the fast path, and init rechecks under the class lock. Once a
	 * client exists, later arguments are ignored and the first token stays in use.
	 */
	public static SmvpClient getInstance(Application application, String token) {
		if (mClient == null) {
			init(application, token);
		}
		return mClient;
	}
	
	private synchronized static void init(Application application, String token) {
		if (mClient == null) {
			mClient = new SmvpClient(application, token);
		}
	}
	
	public String getToken() {
		return mToken;
	}

	public VideoManager getVideoManager() {
		if(mVideoManager == null) {
		   initVideoManager(this, mApplication.getApplicationContext());
		}
		return mVideoManager;
	}
	
	private synchronized void initVideoManager(SmvpClient smvpClient,  Context context) {
		if(mVideoManager == null) {
		   mVideoManager = new VideoManager(smvpClient, context);
		}
	}
	
	public UploadManager getUploadManager() {
		if(mUploadManager == null) {
			initUploadManager(mApplication.getApplicationContext());
		}
		return mUploadManager;
	}
	
	private synchronized void initUploadManager( Context context) {
		if(mUploadManager == null) {
			mUploadManager = new UploadManager(context, getToken());
		}
	}

	
	/**
	 * The directory matters only on the first call; later calls return the existing manager
	 * whatever directory they pass.
	 */
	public DownloadManager getDownloaderManager(File downloadDirectory) {
		if(mDownloadManager == null) {
			initDownloadManager(mApplication.getApplicationContext(), downloadDirectory);
		}
		return mDownloadManager;	
	}
	
	private synchronized void initDownloadManager( Context context, File downloadDirectory) {
		if(mDownloadManager == null) {
			mDownloadManager = new DownloadManager(context, getToken(), downloadDirectory);
		}
	}
	
	public void release() {
		Logger.i(LOG_TAG, "Client release");
		if(mVideoManager != null) {
			mVideoManager.release();
			mVideoManager = null;
		}
		if(mUploadManager != null) {
			mUploadManager.release();
			mUploadManager = null;
		}
		if(mDownloadManager != null) {
			mDownloadManager.release();
			mDownloadManager = null;
		}
		if (localHttpServer != null) {
			localHttpServer.stop();
			localHttpServer = null;
			Logger.i(LOG_TAG, "release mLocalHttpServer");
		}
		// With mClient cleared, getInstance can create a fresh client with a different token.
		mClient = null;
		mApplication = null;
	}
	
	public static LocalHttpServer getLocalHttpServer() {
		if (localHttpServer == null) {
			startLocalHttpServer();
		}
		return localHttpServer;
	}

	/**
	 * Holds the class lock so concurrent callers create a single server, and wasStarted keeps an
	 * already running server from being started twice.
	 */
	private synchronized static void startLocalHttpServer() {
		try {
			if (localHttpServer == null) {
				localHttpServer = new LocalHttpServer(LocalHttpServer.LOCAL_IP_ADDRESS,LocalHttpServer.LOCAL_PORT);
			} 
			if (!localHttpServer.wasStarted()) {
				localHttpServer.start();
			}
		} catch (IOException e) {
			// After a start failure the server is stopped but stays in the field, so
			// getLocalHttpServer finds it non-null and returns it without retrying.
			Logger.e(LOG_TAG, "NanoWebSocketServer exception:", e);
			localHttpServer.stop();
		}
	}

}
