/*
 * Describes one file upload: the metadata sent with it (title, description, tags, category,
 * activation flag and file), plus a status code and byte counters that change while the upload
 * runs. The @SerializedName annotations fix the names Gson uses for these fields, and Gson skips
 * the transient token and listener. equals and hashCode combine the same six metadata fields and
 * ignore the token, listener and progress values, so two uploads of the same file with the same
 * metadata compare equal.
 */
package cn.syrerix.android.sdk.impl;

import cn.syrerix.android.sdk.callback.UploadListener;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Arrays;

public class UploadData {
    /**
     * Transient, so it is never serialized; stored by setToken and read through the protected
     * getToken.
     */
    private transient String mToken;

    /**
     * Necessary information
     */

    @SerializedName("title")
    private String mTitle; // Mandatory

    @SerializedName("description")
    private String mDescription; // Mandatory

    @SerializedName("tags")
    private String[] mTags;

    @SerializedName("categoryId")
    private String mCategoryId;

    @SerializedName("activated")
    private boolean mActivated;


    /**
     * equals, hashCode and toString all dereference this, so it must be non-null before they are
     * called.
     */
    @SerializedName("file")
    private File mFile; // Mandatory

    /**
     * Optional select information, non-upload
     */
    private transient UploadListener mUploadListener;

    /**
     * Transmission status and the transmitted traffic
     *
     */
    @SerializedName("uploadStatus")
    private int mUploadStatus = -1;

    /**
     * Both byte counters start at 0 and change only through their setters.
     */
    @SerializedName("totalBytes")
    private long mTotalBytes = 0;

    @SerializedName("transferedBytes")
    private long mTransferedBytes = 0;

    public UploadData(String title, String description, String[] tags,
                      String categoryId, boolean activated, File file) {
        this.mTitle = title;
        this.mDescription = description;
        this.mTags = tags;
        this.mCategoryId = categoryId;
        this.mActivated = activated;
        this.mFile = file;
    }

    /**
     * Defaults to no tags, no category and activated = true.
     */
    public UploadData(String title, String description, File file) {
        this(title, description, null, null, true, file);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String[] getTags() {
        return mTags;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public File getFile() {
        return mFile;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setTags(String[] tags) {
        this.mTags = tags;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public void setActivated(boolean activated) {
        this.mActivated = activated;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.mTotalBytes = totalBytes;
    }

    public long getTransferedBytes() {
        return mTransferedBytes;
    }

    public void setTransferedBytes(long transferedBytes) {
        this.mTransferedBytes = transferedBytes;
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(int currentStatus) {
        this.mUploadStatus = currentStatus;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    protected String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof UploadData))
            return false;

        UploadData uploadData = (UploadData) object;
        return this.mActivated == uploadData.mActivated
                && ((this.mCategoryId != null) ? this.mCategoryId.equals(uploadData.mCategoryId) : uploadData.mCategoryId == null)
                && this.mDescription.equals(uploadData.mDescription)
                && this.mFile.equals(uploadData.mFile)
                && Arrays.equals(this.mTags, uploadData.mTags)
                && this.mTitle.equals(uploadData.mTitle);

    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals with the multiplier 31, so equal objects get equal
        // hashes; null tags and a null category add 0, but title, description and file must be
        // non-null.
        int hashCode = this.mTitle.hashCode();
        hashCode = 31 * hashCode + this.mDescription.hashCode();
        hashCode = 31 * hashCode + ((this.mTags != null) ? Arrays.hashCode(this.mTags) : 0);
        hashCode = 31 * hashCode + ((this.mCategoryId != null) ? this.mCategoryId.hashCode() : 0);
        hashCode = 31 * hashCode + (this.mActivated ? 1 : 0);
        hashCode = 31 * hashCode + this.mFile.hashCode();

        return hashCode;
    }

    @Override
    public String toString() {
        // Includes only the title, the description and the absolute file path, so mFile must be
        // set.
        StringBuilder builder = new StringBuilder(256);
        builder.append("title:" + mTitle)
                .append(", description:" + mDescription)
                .append(", file:" + mFile.getAbsolutePath()).append(']');
        return builder.toString();
    }

}
