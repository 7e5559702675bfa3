// Stand-in for the ShareSDK sign-in and sharing service (cannot be had here): platforms sign in a
// local account of this device and share by reporting straight back to the PlatformActionListener.
package cn.sharesdk.framework;

/** The signed-in account of a platform. */
public class PlatformDb {
    String userId;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
