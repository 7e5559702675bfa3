/*
 * Keeps the upload tasks this manager started and runs each new one on the shared AsyncTask thread
 * pool. Each upload call first drops tasks that have finished or been stopped, then refuses data
 * equal to a running task's data. The list therefore holds live tasks plus any that ended since
 * the last call. Both public methods synchronize on the manager because they share the list.
 */
package cn.syrerix.android.sdk;

import android.content.Context;
import android.os.AsyncTask;

import cn.syrerix.android.sdk.impl.UploadData;
import cn.syrerix.android.sdk.impl.UploadTask;
import cn.syrerix.android.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uploads files to the platform with the client's token. An upload equal to one still running
 * is not sent again.
 */
public class UploadManager {

    private final String LOG_TAG = getClass().getSimpleName();
    private String mToken;
    private List<UploadTask> mUploadTaskList = new ArrayList<UploadTask>();

    protected UploadManager(Context context, String token) {
        mToken = token;
    }

    /**
     * Progress, status and the platform's reply reach the data's UploadListener.
     */
    public synchronized void upload(UploadData uploadData) {
        // Removing through the iterator is what lets ended tasks be pruned during this same scan;
        // removing through the list here would throw ConcurrentModificationException.
        Iterator<UploadTask> iterator = mUploadTaskList.iterator();
        while (iterator.hasNext()) {
            UploadTask task = iterator.next();
            if (!task.isRunning()) {
                iterator.remove();
            } else if (task.getUploadData().equals(uploadData)) {
                Logger.i(LOG_TAG, "already uploading: " + uploadData.getTitle());
                return;
            }
        }
        // The token is written into the caller's own UploadData before the task reads it, so that
        // object carries this manager's token afterwards.
        uploadData.setToken(mToken);
        UploadTask task = new UploadTask(uploadData);
        mUploadTaskList.add(task);
        // THREAD_POOL_EXECUTOR lets several uploads run at once instead of waiting behind each
        // other on AsyncTask's serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops every upload that still runs.
     */
    public synchronized void release() {
        for (UploadTask task : mUploadTaskList) {
            // stop only sets a flag that the task checks before each buffer, so release returns
            // before the uploads have actually ended.
            task.stop();
        }
        mUploadTaskList.clear();
        Logger.i(LOG_TAG, "release");
    }
}
