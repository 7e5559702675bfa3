/*
 * Walks the three-screen sign-up and password-reset flows started from LoginActivity. A
 * phone-entry screen requests a code, a code screen checks it, and a submit screen sets the
 * password; the user then signs in again. ExamAccounts.lastCode returns the latest code the stub
 * issued for a phone and a key, "1" in the sign-up tests and "2" in the reset tests, so tests can
 * type either the current code or a stale one. Each screen is taken from the application's
 * started-activity queue with AppRun.next. Code screens are recorded so tearDown can finish them.
 */
package com.taltador.zbszx1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.ForgetDialog;
import com.taltador.zbszx1.MainAct;
import com.taltador.zbszx1.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ExamAccounts;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndForgetTest {

    private LoginActivity login;
    /**
     * Code screens opened in the current test; tearDown finishes each one.
     */
    private final List<Activity> codeScreens = new ArrayList<Activity>();

    @Before
    public void setUp() throws Exception {
        AppRun.install();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Leaves the code screens, which ends their countdowns. */
    @After
    public void tearDown() {
        for (Activity codeScreen : codeScreens) {
            codeScreen.finish();
        }
    }

    /**
     * Replacing the text runs the field's text watchers, which is how btnCode's enabled state
     * changes in the number test.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForNextScreen() throws Exception {
        // peek leaves the intent queued, so AppRun.next can still take and check it.
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static void waitForToast(String text) throws Exception {
        AppRun.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the sign-in screen's link to the second screen, the code sent to the phone. */
    private <T extends SignForgetNextActivity> T toCodeScreen(int link, Class<? extends SignForgetActivity> first,
            Class<T> next, String phone) throws Exception {
        // AppRun.next fails unless the phone-entry screen was started. The code screen starts only
        // after the stub answers btnCode, so the test waits for it.
        login.findViewById(link).performClick();
        SignForgetActivity activity = AppRun.next(first);
        type(activity, R.id.edtInput, phone);
        activity.findViewById(R.id.btnCode).performClick();
        waitForNextScreen();
        T codeScreen = AppRun.next(next);
        codeScreens.add(codeScreen);
        // The code screen shows the phone it was opened for. The code is not stored in the Config
        // preferences, so the test must fetch it from the stub.
        assertEquals(phone, ((TextView) codeScreen.findViewById(R.id.txtPhoneNumber)).getText().toString());
        assertFalse(codeScreen.getSharedPreferences("Config", 0).contains("code"));
        return codeScreen;
    }

    /** Enters the code, sets the password on the third screen and signs in with it from the sign-in screen. */
    private void finishAndSignIn(SignForgetNextActivity codeScreen, String code,
            Class<? extends SignForgetSubmitActivity> third, String phone, String password) throws Exception {
        // Once the code is accepted, the submit screen opens. Submitting the password shows
        // ForgetDialog, whose sure button finishes the submit screen and starts LoginActivity.
        // Signing in there with the new phone and password must reach MainAct.
        type(codeScreen, R.id.edtInput, code);
        codeScreen.findViewById(R.id.btnNext).performClick();
        waitForNextScreen();
        SignForgetSubmitActivity submit = AppRun.next(third);
        type(submit, R.id.edtInput, password);
        submit.findViewById(R.id.btnSubmit).performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof ForgetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSure).performClick();
        AppRun.until(() -> submit.isFinishing());
        LoginActivity again = AppRun.next(LoginActivity.class);
        type(again, R.id.edtUserName, phone);
        type(again, R.id.edtPassWord, password);
        again.findViewById(R.id.btnLogin).performClick();
        AppRun.until(() -> again.isFinishing());
        assertEquals(MainAct.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPhoneRegistersThroughThreeScreensAndSignsIn() throws Exception {
        // A phone not yet registered, so sign-up must accept it.
        SignUpNextActivity codeScreen = toCodeScreen(R.id.txtSignUp, SignUpActivity.class,
                SignUpNextActivity.class, "19912340001");
        finishAndSignIn(codeScreen, ExamAccounts.lastCode("19912340001", "1"), SignUpSubmitActivity.class,
                "19912340001", "mypass66");
    }

    @Test
    public void existingUserResetsPasswordThroughThreeScreensAndSignsInWithIt() throws Exception {
        // An existing account's phone; the new password must work for signing in afterwards.
        ForgetNextActivity codeScreen = toCodeScreen(R.id.txtForgetPassWord, ForgetActivity.class,
                ForgetNextActivity.class, "13600000003");
        finishAndSignIn(codeScreen, ExamAccounts.lastCode("13600000003", "2"), ForgetSubmitActivity.class,
                "13600000003", "fresh456");
    }

    @Test
    public void numberThatIsNotAMobileNumberIsRefused() throws Exception {
        login.findViewById(R.id.txtSignUp).performClick();
        SignUpActivity signUp = AppRun.next(SignUpActivity.class);
        View btnCode = signUp.findViewById(R.id.btnCode);
        // Seven and ten digits leave the button disabled, and eleven enable it. "12345678901" also
        // has eleven digits, so the click goes through, but it is refused with a toast and nothing
        // is started.
        type(signUp, R.id.edtInput, "1391234");
        assertFalse(btnCode.isEnabled());
        type(signUp, R.id.edtInput, "13912341234");
        assertTrue(btnCode.isEnabled());
        type(signUp, R.id.edtInput, "1391234123");
        assertFalse(btnCode.isEnabled());
        type(signUp, R.id.edtInput, "12345678901");
        btnCode.performClick();
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void phoneCheckRefusesARegisteredPhoneForSignUpAndAnUnknownOneForReset() throws Exception {
        login.findViewById(R.id.txtSignUp).performClick();
        SignUpActivity signUp = AppRun.next(SignUpActivity.class);
        // This phone is the account LoginActivityTest signs in with, so sign-up must refuse it.
        // The reset number below is expected to be unknown, so reset must refuse it as well.
        type(signUp, R.id.edtInput, "13800000001");
        signUp.findViewById(R.id.btnCode).performClick();
        waitForToast("用户已存在，请重新输入");
        // The sign-in screen remains usable underneath, so its forget link can be clicked after
        // the sign-up screen was opened.
        login.findViewById(R.id.txtForgetPassWord).performClick();
        ForgetActivity forget = AppRun.next(ForgetActivity.class);
        type(forget, R.id.edtInput, "17912349999");
        forget.findViewById(R.id.btnCode).performClick();
        waitForToast("用户不存在，请输入注册的手机号");
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void wrongCodeFailsTheCheck() throws Exception {
        SignUpNextActivity codeScreen = toCodeScreen(R.id.txtSignUp, SignUpActivity.class,
                SignUpNextActivity.class, "13912340002");
        // A code that differs from the issued one must get the failure toast and open no next
        // screen.
        type(codeScreen, R.id.edtInput, "000000");
        codeScreen.findViewById(R.id.btnNext).performClick();
        waitForToast("校验失败,请重新获取验证码");
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
    }

    @Test
    public void countdownReenablesGetAgainAndResendAsksForANewCode() throws Exception {
        String phone = "13600000003";
        ForgetNextActivity codeScreen = toCodeScreen(R.id.txtForgetPassWord, ForgetActivity.class,
                ForgetNextActivity.class, phone);
        TextView seconds = codeScreen.findViewById(R.id.txtSeconds);
        View getAgain = codeScreen.findViewById(R.id.layRedGetAgain);
        // "(59)" is the first countdown value the test waits for; the get-again layout stays
        // hidden while the countdown runs.
        AppRun.until(() -> "(59)".equals(seconds.getText().toString()));
        assertEquals(View.GONE, getAgain.getVisibility());
        // the countdown's last tick, 58 seconds later
        codeScreen.handler.sendMessage(Message.obtain(codeScreen.handler, 1, 1, 0));
        AppRun.until(() -> getAgain.getVisibility() == View.VISIBLE);
        // The first code is saved before clicking get again. The click shows layGetAgain and
        // requests a new code, and the wait ends when the stub holds a different one. The old code
        // must then fail and the new one pass, so only the latest code is accepted.
        String first = ExamAccounts.lastCode(phone, "2");
        getAgain.performClick();
        assertEquals(View.VISIBLE, codeScreen.findViewById(R.id.layGetAgain).getVisibility());
        AppRun.until(() -> !first.equals(ExamAccounts.lastCode(phone, "2")));
        type(codeScreen, R.id.edtInput, first);
        codeScreen.findViewById(R.id.btnNext).performClick();
        waitForToast("校验失败,请重新获取验证码");
        type(codeScreen, R.id.edtInput, ExamAccounts.lastCode(phone, "2"));
        codeScreen.findViewById(R.id.btnNext).performClick();
        waitForNextScreen();
        AppRun.next(ForgetSubmitActivity.class);
    }

    @Test
    public void signUpResendChecksTheNewCode() throws Exception {
        String phone = "13912340003";
        SignUpNextActivity codeScreen = toCodeScreen(R.id.txtSignUp, SignUpActivity.class,
                SignUpNextActivity.class, phone);
        String first = ExamAccounts.lastCode(phone, "1");
        // Here get again is clicked during the countdown. The sign-up screen must still request a
        // fresh code, and the new code is typed only after it has changed.
        codeScreen.findViewById(R.id.layRedGetAgain).performClick();
        AppRun.until(() -> !first.equals(ExamAccounts.lastCode(phone, "1")));
        type(codeScreen, R.id.edtInput, ExamAccounts.lastCode(phone, "1"));
        codeScreen.findViewById(R.id.btnNext).performClick();
        waitForNextScreen();
        AppRun.next(SignUpSubmitActivity.class);
    }

    @Test
    public void switchShowsAndHidesThePassword() throws Exception {
        // Built directly, without the earlier screens or any extras.
        SignUpSubmitActivity submit = Robolectric.buildActivity(SignUpSubmitActivity.class).setup().get();
        EditText password = submit.findViewById(R.id.edtInput);
        View btnSwitch = submit.findViewById(R.id.btnSwitch);
        type(submit, R.id.edtInput, "secret9");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Showing the password keeps the cursor at the end, position 7 for the seven characters of
        // "secret9". A second click masks the password again.
        btnSwitch.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(7, password.getSelectionStart());
        btnSwitch.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
