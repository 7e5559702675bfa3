/*
 * Keeps a synchronized list of download tasks and runs them on a fixed pool of three worker
 * threads. On construction it rebuilds tasks from the "info" file in each subdirectory of the
 * storage directory and restarts those in status 2. It also registers a receiver that restarts
 * tasks in status 7 once the network is connected. downloadAll, autoStart and the receiver all go
 * through download, which starts a new task, returns one that is already running, or replaces a
 * stopped one with a fresh task over the same data. After release, the task list and context are
 * cleared, so release is meant to be the last call.
 */
package cn.syrerix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.syrerix.android.sdk.callback.DownloadListener;
import cn.syrerix.android.sdk.impl.DownloadData;
import cn.syrerix.android.sdk.impl.DownloadTask;
import cn.syrerix.android.sdk.util.FileUtils;
import cn.syrerix.android.sdk.util.Logger;
import cn.syrerix.android.sdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
	/**
	 * Name of the file inside each task subdirectory that readLastTasks reads a saved DownloadData
	 * from.
	 */
	public static final String INFO_FILE_NAME = "info";
	private static final int POOL_SIZE = 3;// threads pool size
	/**
	 * Fixed at POOL_SIZE threads, so at most three tasks run at once and later ones wait in the
	 * pool's queue.
	 */
	private ExecutorService mExecutorService;
	private List<DownloadTask> mDownloadTaskList = null;
	private Context mContext;
	private String mToken;
	private File mStorageDirectory;
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Seconds release waits at each of its two shutdown stages, so up to about four seconds in
	 * all.
	 */
	private static int TIMEOUT = 2;
	private NetWorkReceiver mNetWorkReceiver;

	protected DownloadManager(Context context, String token, File directory) {
		mContext =  context;
		mToken = token;
		mStorageDirectory = directory;
		mExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
		mDownloadTaskList = Collections.synchronizedList(new ArrayList<DownloadTask>());
		// The list must exist before readLastTasks adds to it, and the receiver is registered
		// after restored tasks are in place.
		readLastTasks();
		registerListener();
	}

    public synchronized DownloadTask download(DownloadData downloadData) {
    	DownloadTask currentTask;
    	currentTask = new DownloadTask(mContext, downloadData);
		// Whether the task is new is decided by contains, that is by DownloadTask.equals, not by
		// identity.
		if (!mDownloadTaskList.contains(currentTask)) {
			// Token and directory are set only on data for a task not yet in the list; reused
			// entries keep the data they already hold.
			downloadData.setToken(mToken);
			downloadData.setStorageDirectory(mStorageDirectory);
			currentTask.getDownloadData().setDownloadStatus(-1);
			mDownloadTaskList.add(currentTask);
			currentTask.executeOnExecutor(mExecutorService, new Void[] {});
		} else {
			int index = mDownloadTaskList.indexOf(currentTask);
			DownloadTask existTask =  mDownloadTaskList.get(index);
			// A running task is returned in place of the one just built, so repeated calls for the
			// same download share one task.
			if (existTask.isRunning()) {
				currentTask = existTask;
			} else {
                // A fresh task is built over the stored data instead of restarting existTask, and
                // it takes the caller's listener so callbacks go to the newest caller.
                currentTask = new DownloadTask(mContext, existTask.getDownloadData());
                currentTask.setDownloadListener(downloadData.getDownloadListener());
                // status 4: the task is already completely downloaded
                if(4 != currentTask.getDownloadStatus()) {
                	currentTask.getDownloadData().setDownloadStatus(-1);
    				// The replacement goes into the same slot, so list order is kept.
    				mDownloadTaskList.set(index, currentTask);
    				currentTask.executeOnExecutor(mExecutorService, new Void[] {});
                } else {
                	DownloadListener downloadListener = currentTask.getDownloadData().getDownloadListener();
                	if(downloadListener!=null) {
                		downloadListener.onSuccess();
                	}
                	Logger.i(LOG_TAG, "download success");
                }
			}
		}
		return currentTask;
	}
    
	/**
	 * Calls download for each task that is not complete. download replaces entries with set, which
	 * does not change the list's size, so the loop carries on. An exception ends the loop and is
	 * only logged. Returns the live list.
	 */
	public synchronized List<DownloadTask> downloadAll() {
		try {
			for (DownloadTask downloadTask : mDownloadTaskList) {
				if(downloadTask.getDownloadStatus() != 4) {
					download(downloadTask.getDownloadData());
				}
			}
		}  catch (Exception e) {
			Logger.i(LOG_TAG, "downloadAll", e);
		}
		return mDownloadTaskList;
	}
	
    /**
     * Called only from readLastTasks, and restarts only tasks saved in status 2.
     */
    private synchronized List<DownloadTask> autoStart() {
    	try {
			for (DownloadTask downloadTask : mDownloadTaskList) {
				if(downloadTask.getDownloadStatus() == 2) {
					download(downloadTask.getDownloadData());
				}
			}
    	} catch (Exception e) {
    		Logger.i(LOG_TAG, "Auto Download Exception:", e);
    	}
		return mDownloadTaskList;
    }
	
	/**
	 * A null task is only logged.
	 */
	public synchronized void stop(DownloadTask task) {
		if (null != task) {
			task.stop();
		} else {
			Logger.i(LOG_TAG, "download task is null");
		}
	}
	
	public synchronized void stopAll() {
		for (DownloadTask downloadTask : mDownloadTaskList) {
			stop(downloadTask);
		}
	}

	/**
	 * The task is cancelled before it is removed; remove matches through equals.
	 */
	public synchronized void cancel(DownloadTask downloadTask) {
		downloadTask.cancel();
		mDownloadTaskList.remove(downloadTask);
	}
	
	/**
	 * If one cancel throws, the loop stops before clear, so the list stays as it was.
	 */
	public synchronized void cancelAll() {
		try {
			for (DownloadTask downloadTask : mDownloadTaskList) {
				downloadTask.cancel();
			}
			mDownloadTaskList.clear();
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception", e);
		}
	}

	/**
	 * Returns the live synchronized list itself, so callers see later changes.
	 */
	public List<DownloadTask> getTaskList() {
		return mDownloadTaskList;
	}
	
	/**
	 * Stops at the first running task; an empty list gives false.
	 */
	public boolean isRunning() {
		boolean isRunning = false;
		if(mDownloadTaskList != null) { 
			for(DownloadTask task : mDownloadTaskList) {
				if(task.isRunning()){
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	/**
	 * If listFiles returns null, Arrays.asList throws, and the catch below logs it, leaving the
	 * list empty.
	 */
	private void readLastTasks() {
		try {
			if (mStorageDirectory != null && mStorageDirectory.exists()
					&& mStorageDirectory.isDirectory()) {
				// Each subdirectory holds one task's "info" file. One that can't be read is
				// skipped.
				List<File> children = Arrays.asList(mStorageDirectory.listFiles());
				for (File child : children) {
					if (child.isDirectory()) {
						File downloadDataSaveFile = new File(child, INFO_FILE_NAME);
						DownloadData downloadData = FileUtils.getDownloadData(downloadDataSaveFile);
						if (null != downloadData) {
							downloadData.setToken(mToken);
							mDownloadTaskList.add(new DownloadTask(mContext, downloadData));
						} else {
							continue;
						}
					}
				}
				// Reached only when the storage directory exists and every child was read.
				autoStart();
			}
		} catch (Exception e) {
			Logger.i(LOG_TAG, "exception:", e);
		}
	}
	public void release() {
		unRegisterListener();
        // Each task gets onAppExit before the list is cleared and dropped.
        for (DownloadTask task : mDownloadTaskList) {
        	task.onAppExit();
		}
        mDownloadTaskList.clear();
        mDownloadTaskList = null;
        mContext = null;
        // Two-stage shutdown: wait TIMEOUT seconds, then interrupt the workers with shutdownNow
        // and wait again. A failure is only logged.
        mExecutorService.shutdown();
        try {
            if (!mExecutorService.awaitTermination(TIMEOUT, TimeUnit.SECONDS)) {
            	mExecutorService.shutdownNow();
                if (!mExecutorService.awaitTermination(TIMEOUT, TimeUnit.SECONDS)) {
                	Logger.w(LOG_TAG, "ExecutorService did not terminate");
                }
            }
        } catch (InterruptedException e) {
        	Logger.w(LOG_TAG, "InterruptedException occurred while shutdown", e);
        }
        mContext = null;
        Logger.i(LOG_TAG, "release");
    }
	
	private void registerListener() {
		mNetWorkReceiver = new NetWorkReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// unRegisterListener in release must pair with this registration on the same context.
		mContext.registerReceiver(mNetWorkReceiver, filter);
	}
	
	private void unRegisterListener() {
		mContext.unregisterReceiver(mNetWorkReceiver);
	}
	
    private class NetWorkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action and actual connectivity are both checked, so broadcasts for a lost
			// connection restart nothing.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && Utils.isNetworkConnected(mContext)) {
				try {
					// restart the tasks in status 7 once the network is back
					for (DownloadTask downloadTask : mDownloadTaskList) {
						if(downloadTask.getDownloadStatus() == 7) {
							download(downloadTask.getDownloadData());
						}
					}
				}  catch (Exception e) {
					Logger.i(LOG_TAG, "NetWorkReceiver Exception: ", e);
				}
			}
		}
			
	}
}
