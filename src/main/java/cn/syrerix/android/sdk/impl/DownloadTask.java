/*
 * Runs one download in stages on a background thread. It fetches the transcoding information for
 * the playlist address and key ids, then the playlist, then every segment not yet on disk, and
 * finally writes a local playlist that names the segments by file name. Status and progress go
 * through publishProgress to the listener on the main thread, and the info file is rewritten at
 * the start, on success, on failure and on every stop. stop, cancel and onAppExit only set
 * volatile flags, which the worker checks between segments and between buffers. finishStopped then
 * decides what stays on disk, and mRunner on the shared data tells a replaced task apart from the
 * current one.
 */
package cn.syrerix.android.sdk.impl;

import android.content.Context;
import android.os.AsyncTask;

import cn.syrerix.android.sdk.DownloadManager;
import cn.syrerix.android.sdk.VideoManager;
import cn.syrerix.android.sdk.callback.DownloadListener;
import cn.syrerix.android.sdk.util.FileUtils;
import cn.syrerix.android.sdk.util.Logger;
import cn.syrerix.android.sdk.util.Utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one definition of a video into its own folder under the storage directory: the
 * playlist and every segment, as the platform serves them (encrypted ones stay encrypted), with
 * the "info" file beside them. Segments already on disk are kept, so a stopped download resumes.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final String LOG_TAG = getClass().getSimpleName();
    private Context mContext;
    private DownloadData mDownloadData;
    /**
     * Set on the main thread in onPreExecute and cleared on the worker, so it is volatile for
     * isRunning readers on other threads.
     */
    private volatile boolean mRunning;
    private volatile boolean mStopped;
    private volatile boolean mCancelled;
    private volatile boolean mExiting;
    /**
     * The failure handed to onFailure; it stays null on a stop, so a stopped task reports no
     * failure.
     */
    private Exception mException;
    /**
     * The last status passed to onStatusChanged, so each change is reported once even though every
     * progress update repeats status 2.
     */
    private int mReportedStatus = -1;

    public DownloadTask(Context context, DownloadData downloadData) {
        mContext = context;
        mDownloadData = downloadData;
    }

    public DownloadData getDownloadData() {
        return mDownloadData;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadData.setDownloadListener(listener);
    }

    public int getDownloadStatus() {
        return mDownloadData.getDownloadStatus();
    }

    /**
     * True from the time the task is queued until it ends or is stopped.
     */
    public boolean isRunning() {
        // A stopped task counts as not running at once, even while its worker is still finishing
        // the current buffer.
        return mRunning && !mStopped;
    }

    @Override
    protected void onPreExecute() {
        mRunning = true;
        // Claims the shared data on the main thread before the worker starts, which turns
        // finishStopped of any older task on this data into a no-op.
        mDownloadData.mRunner = this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A task stopped while still waiting in the executor ends here without any network
            // call.
            if (mStopped) {
                return finishStopped();
            }
            setStatus(2);
            File directory = mDownloadData.getDirectory();
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Can't create " + directory);
            }
            // Saved before any network call, so the folder already holds an info file with status
            // 2 if the process dies mid-download.
            saveInfo();
            URL playlistUrl = new URL(getPlaylistUrl());
            // The playlist keeps its remote file name inside the folder; for example, a path
            // ending in /index.m3u8 gives index.m3u8.
            String playlistName = new File(playlistUrl.getPath()).getName();
            String playlist = new String(read(playlistUrl), "UTF-8");
            String[] lines = playlist.split("\r?\n");
            // The first pass only counts segment lines so progress can be a percentage; with no
            // segments the division below is never reached.
            int total = 0;
            for (String line : lines) {
                if (isSegment(line)) {
                    total++;
                }
            }
            StringBuilder localPlaylist = new StringBuilder();
            int done = 0;
            for (String line : lines) {
                if (isSegment(line)) {
                    if (mStopped) {
                        return finishStopped();
                    }
                    // A relative line such as seg1.ts resolves in the playlist's own folder, while
                    // an absolute address is used as it is.
                    URL segmentUrl = new URL(playlistUrl, line.trim());
                    String name = new File(segmentUrl.getPath()).getName();
                    File segment = new File(directory, name);
                    // Files already present were completed by an earlier run, because download
                    // renames only whole temporary files, so they are skipped on resume.
                    if (!segment.exists()) {
                        download(segmentUrl, segment);
                    }
                    // The local copy names each segment by its bare file name, so the playlist
                    // refers to files beside it in the same folder.
                    line = name;
                    done++;
                    // Integer percent: for example, 3 of 8 segments gives 300 / 8 = 37.
                    mDownloadData.setProgress(done * 100 / total);
                    publishProgress(mDownloadData.getProgress(), 2);
                }
                localPlaylist.append(line).append("\n");
            }
            // Catches a stop during the last segment's copy; without it, a playlist would be
            // written naming a segment that was never saved.
            if (mStopped) {
                return finishStopped();
            }
            // Written only after every segment is on disk, and only on this success path.
            OutputStream out = new FileOutputStream(new File(directory, playlistName));
            try {
                out.write(localPlaylist.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            mDownloadData.setPlaylistName(playlistName);
            mDownloadData.setProgress(100);
            setStatus(4);
            // Saved again so the info file records status 4, progress 100 and the playlist name.
            saveInfo();
            return true;
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Download failed: " + mDownloadData, e);
            // A stop can surface as an exception, for example when cancel has already deleted the
            // folder under the worker; it is handled as a stop and not as a failure.
            if (mStopped) {
                return finishStopped();
            }
            mException = e;
            // Status 7 instead of 5 when the device has no connected network at the moment of
            // failure.
            setStatus(Utils.isNetworkConnected(mContext) ? 5 : 7);
            saveInfo();
            return false;
        } finally {
            // Cleared on every exit path, stops included, so isRunning turns false once the worker
            // is done.
            mRunning = false;
        }
    }

    /**
     * Gets the video's transcoding information and keeps the ids that decrypt its segments.
     */
    private String getPlaylistUrl() throws IOException, JSONException {
        // Same endpoint as VideoManager.getTranscodingInformation, but read synchronously on this
        // worker thread.
        String url = VideoManager.getApiUrl("/entries/" + mDownloadData.getVideoId(),
                mDownloadData.getToken());
        String body = new String(read(new URL(url)), "UTF-8");
        // copy already throws on a non-200 code, so this catches errors the platform sends in a
        // 200 body; the whole body becomes the exception message.
        if (new JSONObject(body).has("error")) {
            throw new IOException(body);
        }
        TranscodingInformation information = new Gson().fromJson(body,
                TranscodingInformation.class);
        // Null when the information has no rendition for the requested definition, which ends the
        // task as failed.
        String playlistUrl = information.getUrl(mDownloadData.getDefinition());
        if (playlistUrl == null) {
            throw new IOException("No rendition for " + mDownloadData);
        }
        mDownloadData.setPublisherId(information.getPublisherId());
        mDownloadData.setEntryId(information.getEntryId());
        mDownloadData.setRenditionId(information.getRenditionId(information
                .getCurrentDefinition()));
        return playlistUrl;
    }

    private static boolean isSegment(String line) {
        String text = line.trim();
        // Blank lines and lines starting with # are playlist syntax, so for example "#EXTINF:10,"
        // is copied as it is and "seg1.ts" is fetched.
        return text.length() > 0 && !text.startsWith("#");
    }

    private byte[] read(URL url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is held in memory; this is used only for the JSON answer and the playlist
        // text.
        copy(url, out);
        return out.toByteArray();
    }

    /**
     * Writes to a temporary file first, so a segment on disk is always whole.
     */
    private void download(URL url, File target) throws IOException {
        // The temporary file is named after the target with a .part suffix and sits in the same
        // folder, so renameTo moves it without leaving that directory.
        File part = File.createTempFile(target.getName(), ".part", target.getParentFile());
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                copy(url, out);
            } finally {
                out.close();
            }
            // After a stop the copy ends early without an error, so the partial file is not
            // renamed and the segment stays missing for the next run.
            if (!mStopped && !part.renameTo(target)) {
                throw new IOException("Can't write " + target);
            }
        } finally {
            // After a successful rename the temporary path no longer exists and this does nothing;
            // otherwise it removes the partial data.
            part.delete();
        }
    }

    private void copy(URL url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any code other than 200 throws, so a body is only ever read from a successful
            // response.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The flag is checked before each 8 KB read, so a stop takes effect within one
                // buffer and leaves the output short without an error.
                while (!mStopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A stop keeps status 3, an app exit keeps 2 so the next manager resumes the task, and a
     * cancel removes the folder.
     */
    private boolean finishStopped() {
        if (mDownloadData.mRunner != this) {
            // download() has started a new task on the same data since this one was stopped
            return false;
        }
        // The folder is deleted again because the worker may have written into it after cancel
        // first removed it.
        if (mCancelled) {
            FileUtils.deleteDirectory(mDownloadData.getDirectory());
        } else {
            // On app exit the status stays 2, as onAppExit set it, so the saved info still shows
            // an unfinished download.
            if (!mExiting) {
                setStatus(3);
            }
            saveInfo();
        }
        return false;
    }

    private void setStatus(int status) {
        mDownloadData.setDownloadStatus(status);
        // Each status goes out together with the current progress in the same update.
        publishProgress(mDownloadData.getProgress(), status);
    }

    private void saveInfo() {
        File directory = mDownloadData.getDirectory();
        // Skipped after a cancel so that saving the info does not bring back the deleted folder;
        // otherwise a missing folder is recreated first.
        if (!mCancelled && (directory.isDirectory() || directory.mkdirs())) {
            FileUtils.saveDownloadData(mDownloadData, new File(directory,
                    DownloadManager.INFO_FILE_NAME));
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        DownloadListener listener = mDownloadData.getDownloadListener();
        if (listener == null) {
            return;
        }
        // Every progress update carries status 2 as well, so this filter turns a run of (progress,
        // 2) pairs into a single onStatusChanged(2).
        if (values[1] != mReportedStatus) {
            mReportedStatus = values[1];
            listener.onStatusChanged(values[1]);
        }
        // Progress is reported only while downloading; for example, (100, 4) gives
        // onStatusChanged(4) and no progress call.
        if (values[1] == 2) {
            listener.onProgressChanged(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DownloadListener listener = mDownloadData.getDownloadListener();
        if (listener == null) {
            return;
        }
        // A stop returns false with mException null, so the listener sees only the status change
        // and never onFailure.
        if (success) {
            listener.onSuccess();
        } else if (mException != null) {
            listener.onFailure(mException);
        }
    }

    public void stop() {
        // Only sets the flag; the worker sees it at its next check, and finishStopped then sets
        // status 3.
        mStopped = true;
    }

    /**
     * Stops the task and removes its folder with everything downloaded.
     */
    public void cancel() {
        mCancelled = true;
        mStopped = true;
        // Status 6 is set here on the caller's thread and not published; finishStopped leaves it
        // untouched because mCancelled is set.
        mDownloadData.setDownloadStatus(6);
        FileUtils.deleteDirectory(mDownloadData.getDirectory());
    }

    /**
     * Stops a waiting or running task but keeps status 2 in its info file, so the next manager
     * on the same folder starts it again.
     */
    public void onAppExit() {
        int status = mDownloadData.getDownloadStatus();
        // Finished, failed, stopped and cancelled tasks are left as they are; only waiting (-1)
        // and downloading (2) tasks are saved.
        if (status == -1 || status == 2) {
            mExiting = true;
            mStopped = true;
            // A task that was still waiting is saved as 2 as well, so it looks the same as one
            // interrupted mid-download.
            mDownloadData.setDownloadStatus(2);
            saveInfo();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof DownloadTask))
            return false;
        // Tasks are equal when their data is, meaning the same video and definition, whatever
        // their state.
        return mDownloadData.equals(((DownloadTask) object).mDownloadData);
    }

    @Override
    public int hashCode() {
        return mDownloadData.hashCode();
    }
}
