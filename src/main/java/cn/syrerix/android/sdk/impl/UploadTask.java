/*
 * Sends one multipart/form-data POST on a background thread, streaming the file between a prebuilt
 * text head and tail. Because head and tail are built first, the exact body length is known before
 * anything is sent. The file is copied in 8 KB buffers with a progress update after each one, and
 * the reply is parsed as JSON. Progress and status share one publishProgress channel: a first
 * value of 0 or more is a percentage, and -1 marks a status update. stop only sets a flag, which
 * the copy loop checks before writing each buffer.
 */
package cn.syrerix.android.sdk.impl;

import android.os.AsyncTask;

import cn.syrerix.android.sdk.VideoManager;
import cn.syrerix.android.sdk.callback.ProgressListener;
import cn.syrerix.android.sdk.callback.UploadListener;
import cn.syrerix.android.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one UploadData to the platform as a multipart/form-data POST of its fields and its file,
 * with the token it was given. Progress, status (2 uploading, 3 stopped, 4 done, 5 failed) and the
 * result reach the data's UploadListener on the main thread.
 */
public class UploadTask extends AsyncTask<Void, Integer, JSONObject> implements ProgressListener {

    /**
     * Opens every part in the head, closes the body in the tail, and is also named in the
     * Content-Type header, so all three must use this same string.
     */
    private static final String BOUNDARY = "----SmvpUploadBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart syntax separates header lines and parts with CRLF.
     */
    private static final String LINE = "\r\n";
    private final String LOG_TAG = getClass().getSimpleName();
    private final UploadData mUploadData;
    /**
     * Written on the caller's thread and read by the worker before each buffer, hence volatile.
     */
    private volatile boolean mStopped;
    private Exception mException;

    public UploadTask(UploadData uploadData) {
        mUploadData = uploadData;
    }

    public UploadData getUploadData() {
        return mUploadData;
    }

    public boolean isRunning() {
        // False once stop is called or the AsyncTask reaches FINISHED; UploadManager relies on
        // this to prune its list and accept the same data again.
        return getStatus() != Status.FINISHED && !mStopped;
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            File file = mUploadData.getFile();
            // Checked before status 2 is sent, so a missing file reports only status 5 and
            // onFailure.
            if (file == null || !file.isFile()) {
                throw new IOException("No such file: " + file);
            }
            setStatus(2);
            byte[] head = head(file.getName());
            // The CRLF ends the file's data, and the boundary followed by -- marks the last part.
            byte[] tail = (LINE + "--" + BOUNDARY + "--" + LINE).getBytes("UTF-8");
            // Progress counts only the file's bytes, not the head and the tail.
            mUploadData.setTotalBytes(file.length());
            mUploadData.setTransferedBytes(0);
            URL url = new URL(VideoManager.getApiUrl("/uploads", mUploadData.getToken()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + BOUNDARY);
                // The sum must equal the bytes actually written; the tail is 8 bytes plus the
                // boundary's length.
                connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
                OutputStream out = connection.getOutputStream();
                out.write(head);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // A stop throws here and lands in the catch below, which turns it into
                        // status 3.
                        if (mStopped) {
                            throw new IOException("Upload stopped");
                        }
                        out.write(buffer, 0, n);
                        sent += n;
                        // Called after every buffer; for example, 16384 of 65536 bytes sent
                        // reports 25.
                        transferred(sent);
                    }
                } finally {
                    in.close();
                }
                out.write(tail);
                // Closing the output ends the request body, and getResponseCode then waits for the
                // reply.
                out.close();
                int code = connection.getResponseCode();
                // For codes of 400 and up the reply is in the error stream, because getInputStream
                // throws for those.
                InputStream body = code < 400 ? connection.getInputStream()
                        : connection.getErrorStream();
                String reply = body == null ? "" : readText(body);
                // Any code other than 200, even another 2xx, fails with the reply in the message.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + reply);
                }
                JSONObject response = new JSONObject(reply);
                // A 200 reply can still hold an "error" key, which fails the upload as well.
                if (response.has("error")) {
                    throw new IOException(reply);
                }
                setStatus(4);
                return response;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Upload failed: " + mUploadData.getTitle(), e);
            mException = e;
            // A stopped upload ends with status 3, yet onPostExecute still calls onFailure with
            // the "Upload stopped" exception.
            setStatus(mStopped ? 3 : 5);
            return null;
        }
    }

    /**
     * Every field of the data, then the file part's header.
     */
    private byte[] head(String fileName) throws IOException {
        StringBuilder builder = new StringBuilder();
        field(builder, "title", mUploadData.getTitle());
        field(builder, "description", mUploadData.getDescription());
        // Each tag becomes its own "tags" field; a null list sends none, and categoryId is sent
        // only when it is set.
        if (mUploadData.getTags() != null) {
            for (String tag : mUploadData.getTags()) {
                field(builder, "tags", tag);
            }
        }
        if (mUploadData.getCategoryId() != null) {
            field(builder, "categoryId", mUploadData.getCategoryId());
        }
        field(builder, "activated", String.valueOf(mUploadData.isActivated()));
        // The file's bytes follow directly, so the head must end with the blank line that closes
        // the part headers.
        builder.append("--").append(BOUNDARY).append(LINE)
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(fileName).append('"').append(LINE)
                .append("Content-Type: application/octet-stream").append(LINE).append(LINE);
        // Encoded as UTF-8 here so that head.length counts bytes, not characters, for the fixed
        // body length.
        return builder.toString().getBytes("UTF-8");
    }

    private static void field(StringBuilder builder, String name, String value) {
        // For example, name "title" with value "Cat" adds the boundary line, the
        // Content-Disposition line, an empty line, then "Cat", each ending in CRLF.
        builder.append("--").append(BOUNDARY).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append('"')
                .append(LINE).append(LINE).append(value).append(LINE);
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The reply is always decoded as UTF-8, whatever charset the server names.
        return out.toString("UTF-8");
    }

    @Override
    public void transferred(long num) {
        mUploadData.setTransferedBytes(num);
        long total = mUploadData.getTotalBytes();
        // An empty file (total 0) is reported as 100 to avoid dividing by zero; the second value
        // is not read for progress updates.
        publishProgress(total > 0 ? (int) (num * 100 / total) : 100, -1);
    }

    private void setStatus(int status) {
        mUploadData.setUploadStatus(status);
        // -1 as the first value routes this update to onStatusChanged.
        publishProgress(-1, status);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        UploadListener listener = mUploadData.getUploadListener();
        if (listener == null) {
            return;
        }
        // The sign of the first value chooses between a progress call and a status call, so each
        // update gives exactly one of them.
        if (values[0] >= 0) {
            listener.onProgressChanged(values[0]);
        } else {
            listener.onStatusChanged(values[1]);
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        UploadListener listener = mUploadData.getUploadListener();
        if (listener == null) {
            return;
        }
        if (response != null) {
            listener.onSuccess(response);
        } else {
            // doInBackground returns null only from its catch, which always sets mException first.
            listener.onFailure(mException);
        }
    }
}
