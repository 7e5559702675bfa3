/*
 * Static helpers for two device questions: whether a network is connected, and which storage roots
 * exist. The roots come from the platform and from environment variables, with duplicates, empty
 * values and the file system root left out.
 */
package cn.syrerix.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        // A null context gives false, as do a missing ConnectivityManager and having no active
        // network.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's storage roots: the primary external storage and the ones named by the
     * EXTERNAL_STORAGE and SECONDARY_STORAGE variables, each once.
     */
    public static ArrayList<String> getStorageDirectories() {
        ArrayList<String> directories = new ArrayList<String>();
        // The primary external storage is added first, so it leads the list whenever its path is
        // usable.
        addDirectory(directories, Environment.getExternalStorageDirectory().getAbsolutePath());
        addDirectory(directories, System.getenv("EXTERNAL_STORAGE"));
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            // The variable may hold several paths joined by ':', so for example "/a:/b" adds both
            // /a and /b.
            for (String path : secondary.split(File.pathSeparator)) {
                addDirectory(directories, path);
            }
        }
        return directories;
    }

    private static void addDirectory(ArrayList<String> directories, String path) {
        // Paths are compared as exact strings, so "/x" and "/x/" both stay in the list, while
        // empty values and "/" itself are skipped.
        if (!TextUtils.isEmpty(path) && !directories.contains(path) && !"/".equals(path)) {
            directories.add(path);
        }
    }
}
