/*
 * Stores a DownloadData in its info file with Java serialization, reads it back, and removes a
 * download folder recursively. Reads return null instead of throwing, and writes go through a
 * sibling ".tmp" file that is then renamed over the target. Failures are logged under the class's
 * tag and not passed on, so callers see only null or false.
 */
package cn.syrerix.android.sdk.util;

import cn.syrerix.android.sdk.impl.DownloadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes a download's "info" file: its DownloadData, serialized.
 */
public class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getSimpleName();

    /**
     * Gives null when the file is missing or does not hold a DownloadData.
     */
    public static DownloadData getDownloadData(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A wrong class, a changed serialVersionUID or a truncated file is caught and gives
            // null; in a successful result the transient fields are null.
            return (DownloadData) in.readObject();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Can't read download info " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes through a temporary file, so a reader never sees half an info file.
     */
    public static boolean saveDownloadData(DownloadData downloadData, File file) {
        // For example, "info" is written first as "info.tmp" in the same folder, so the rename
        // stays within that folder.
        File temp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(downloadData);
            // Closed before the rename so all bytes are flushed, then set to null so the finally
            // block does not close it a second time.
            out.close();
            out = null;
            // The rename's result is returned, so true means the info file now holds this data.
            return temp.renameTo(file);
        } catch (IOException e) {
            Logger.w(LOG_TAG, "Can't write download info " + file, e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean deleteDirectory(File directory) {
        // listFiles gives null for a missing folder or a plain file, so those go straight to
        // delete.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // False when the folder is missing or anything inside it could not be removed.
        return directory.delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.w(LOG_TAG, "close", e);
            }
        }
    }
}
