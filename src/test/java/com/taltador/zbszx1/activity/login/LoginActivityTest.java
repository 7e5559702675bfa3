/*
 * Drives LoginActivity against the stub's exam accounts: password sign-in, the wrong-password
 * dialog, service error messages, visitor and third-party sign-ins, and the offline case. signIn
 * fills the two EditTexts and clicks the login button. Tests then wait with AppRun.until for the
 * activity to finish or for a dialog or toast, because replies arrive on background threads.
 */
package com.taltador.zbszx1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.LoginDialog;
import com.taltador.zbszx1.MainAct;
import com.taltador.zbszx1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRun.install();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * signIn does not wait; each caller waits for the outcome it expects.
     */
    private void signIn(String name, String password) {
        ((EditText) activity.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtPassWord)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    private void assertMainActStarted() throws Exception {
        // Success is recognised by the activity finishing. The started intent, read from the
        // activity's shadow, must name MainAct.
        AppRun.until(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInStartsMainActAndStoresTheToken() throws Exception {
        signIn("13800000001", "abc123");
        assertMainActStarted();
        // The Config preferences must hold a non-empty userid and a 32-character token, and must
        // contain no inputPsd entry.
        SharedPreferences sp = activity.getSharedPreferences("Config", Context.MODE_PRIVATE);
        assertFalse(sp.getString("userid", "").isEmpty());
        assertEquals(32, sp.getString("token", "").length());
        assertFalse(sp.contains("inputPsd"));
    }

    @Test
    public void wrongPasswordShowsLoginDialogWhoseButtonClosesItAndClearsThePassword() throws Exception {
        signIn("13800000001", "wrong-password");
        // The dialog appears only after the reply, so the test waits for it; the toast has been
        // shown by then as well.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户名和密码不匹配", ShadowToast.getTextOfLatestToast());
        // The dialog's sure button must dismiss it and also empty the password field.
        dialog.findViewById(R.id.txtSure).performClick();
        AppRun.until(() -> !dialog.isShowing());
        assertEquals("", ((EditText) activity.findViewById(R.id.edtPassWord)).getText().toString());
    }

    @Test
    public void unknownUserAndEmptyInputGetTheServiceMessages() throws Exception {
        // Empty fields still reach the service, whose message arrives as a toast; only its prefix
        // is compared. The latest dialog must no longer be showing by then.
        signIn("", "");
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误的输入参数"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same screen is reused after an error, so a second sign-in on it must still work.
        signIn("nobody42", "abc12345");
        AppRun.until(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void visitorSignInStartsMainAct() throws Exception {
        activity.findViewById(R.id.btnVisitorLogin).performClick();
        assertMainActStarted();
    }

    @Test
    public void qqSignInGoesThroughTheServiceToMainAct() throws Exception {
        activity.findViewById(R.id.imgQQ).performClick();
        assertMainActStarted();
    }

    @Test
    public void weChatSignInWithWeChatInstalledReachesMainActAndWithoutItToasts() throws Exception {
        // Without the package, the click only shows a toast. After installPackage registers a
        // PackageInfo under that package name, the same click must proceed to MainAct.
        activity.findViewById(R.id.imgWeiXin).performClick();
        assertEquals("请先安装微信，才能使用微信登录", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        activity.findViewById(R.id.imgWeiXin).performClick();
        assertMainActStarted();
    }

    @Test
    public void signInWithoutNetworkToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network check runs synchronously on the click, so the toast is asserted without
        // waiting and no activity is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn("13800000001", "abc123");
        assertEquals("网络不给力,请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
