// Stand-in for the ShareSDK sign-in and sharing service (cannot be had here): platforms sign in a
// local account of this device and share by reporting straight back to the PlatformActionListener.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
