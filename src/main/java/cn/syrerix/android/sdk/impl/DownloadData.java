/*
 * Holds what identifies one video download and also serves as its saved state. The task fills in
 * status, progress, the key ids and the playlist name while it runs, and FileUtils serializes the
 * whole object into the info file. Fields that are not transient survive a restart, while the
 * token, listener and runner must be set again after a read. Equality and hashCode use only the
 * video id and definition, so a copy read from disk matches a live request for the same video in
 * the same definition.
 */
package cn.syrerix.android.sdk.impl;

import cn.syrerix.android.sdk.callback.DownloadListener;

import java.io.File;
import java.io.Serializable;

/**
 * One download request, a video id and a definition, with what its task learns and reports. It
 * is saved as the task folder's "info" file; the token and the listener are not written.
 * Two downloads are equal when they ask for the same video in the same definition.
 */
public class DownloadData implements Serializable {

    /**
     * Fixed at 1 so info files written before compatible field changes still deserialize; if it
     * changes, old files fail to read and FileUtils.getDownloadData returns null for them.
     */
    private static final long serialVersionUID = 1L;

    private String mVideoId;
    private String mDefinition;
    /**
     * Transient, so data read back from an info file has a null token and needs setToken before a
     * task uses it.
     */
    private transient String mToken;
    /**
     * Serialized with the data, so a copy read from disk still points at the storage directory it
     * was saved under.
     */
    private File mStorageDirectory;
    private transient DownloadListener mDownloadListener;
    /** The task that last started on this data; a task stopped and replaced leaves it alone. */
    transient DownloadTask mRunner;
    /**
     * -1 waiting, 2 downloading, 3 stopped, 4 finished, 5 failed, 6 cancelled, 7 no network.
     */
    private int mDownloadStatus = -1;
    /**
     * Percent from 0 to 100, set by the task as segments done * 100 / segments total.
     */
    private int mProgress;
    /**
     * Learned from the video's transcoding information; offline playback needs them for the key
     * of encrypted segments.
     */
    private String mPublisherId;
    private String mEntryId;
    private String mRenditionId;
    /**
     * File name of the downloaded playlist inside the task's folder.
     */
    private String mPlaylistName;

    public DownloadData(String videoId, String definition) {
        this.mVideoId = videoId;
        this.mDefinition = definition;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getDefinition() {
        return mDefinition;
    }

    protected String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setStorageDirectory(File storageDirectory) {
        this.mStorageDirectory = storageDirectory;
    }

    /**
     * The task's own folder under the storage directory, named by video and definition.
     */
    public File getDirectory() {
        // For example, video "abc" in definition "hd" under /sdcard/v gives /sdcard/v/abc_hd; a
        // null definition gives the name "abc_null".
        return new File(mStorageDirectory, mVideoId + "_" + mDefinition);
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(String publisherId) {
        this.mPublisherId = publisherId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public void setEntryId(String entryId) {
        this.mEntryId = entryId;
    }

    public String getRenditionId() {
        return mRenditionId;
    }

    public void setRenditionId(String renditionId) {
        this.mRenditionId = renditionId;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    public void setPlaylistName(String playlistName) {
        this.mPlaylistName = playlistName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof DownloadData))
            return false;
        DownloadData downloadData = (DownloadData) object;
        // mVideoId must not be null, or equals and hashCode throw NullPointerException; a null
        // definition equals only another null.
        return mVideoId.equals(downloadData.mVideoId)
                && ((mDefinition != null) ? mDefinition.equals(downloadData.mDefinition) : downloadData.mDefinition == null);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, with 0 for a null definition, so equal data
        // always hashes alike in sets and maps.
        return 31 * mVideoId.hashCode() + ((mDefinition != null) ? mDefinition.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Only ids, status and progress appear, so the log lines that print this data contain no
        // token.
        return "DownloadData{videoId='" + mVideoId + "', definition='" + mDefinition
                + "', status=" + mDownloadStatus + ", progress=" + mProgress + '}';
    }
}
