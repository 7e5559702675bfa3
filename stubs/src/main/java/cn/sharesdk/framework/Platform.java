// Stand-in for the ShareSDK sign-in and sharing service (cannot be had here): platforms sign in a
// local account of this device and share by reporting straight back to the PlatformActionListener.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.HashMap;

/**
 * One sign-in and sharing platform. authorize() and showUser() sign in this device's account of
 * the platform; share() hands the content over. Each reports onComplete, or onError when the
 * platform's client app is needed and not installed.
 */
public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    protected final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** The package of the client app this platform needs, or null when it needs none. */
    protected String getClientPackage() {
        return null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether single sign-on through the client app is turned off; the stand-in has no SSO. */
    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * ShareSDK's authorize goes through the platform's own sign-in page or client app. Here
     * onComplete or onError is called before authorize returns.
     */
    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** account null means the signed-in user. */
    public void showUser(String account) {
        // The account argument is ignored: this always reports this device's made-up account,
        // where ShareSDK fetches the user's profile from the platform.
        signIn(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        // Nothing is posted anywhere. The share parameters come back as the onComplete result map,
        // where ShareSDK sends them to the platform and reports its reply.
        if (checkClient(ACTION_SHARE)) {
            report(ACTION_SHARE, params.values);
        }
    }

    private void signIn(int action) {
        if (!checkClient(action)) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        db.userId = getName().toLowerCase() + "-" + (device == null ? "device" : device);
        db.userName = getName().toLowerCase() + "user";
        db.userIcon = "";
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", db.userId);
        user.put("nickname", db.userName);
        user.put("icon", db.userIcon);
        report(action, user);
    }

    private boolean checkClient(int action) {
        String pkg = getClientPackage();
        if (pkg == null) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(this, action, new Exception(getName() + " client is not installed"));
            }
            return false;
        }
    }

    private void report(int action, HashMap<String, Object> res) {
        if (listener != null) {
            listener.onComplete(this, action, res);
        }
    }

    /** What to share; each platform names its own subclass. */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setComment(String comment) {
            values.put("comment", comment);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
