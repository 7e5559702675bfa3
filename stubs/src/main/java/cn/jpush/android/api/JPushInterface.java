// Stand-in for the JPush push service (cannot be had here): it opens no push connection, so these
// calls have nothing to start, resume or pause. Messages reach the app as its own broadcasts.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Unlike JPush's init, which starts the SDK and registers the device for pushes, this body
     * registers nothing.
     */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
