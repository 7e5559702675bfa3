/*
 * Every SDK log line passes through these static methods, which hand the tag, the message and any
 * throwable unchanged to android.util.Log at the matching level.
 */
package cn.syrerix.android.sdk.util;

import android.util.Log;

/**
 * The SDK's log: info, warning and error lines under a tag, with or without a throwable.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
