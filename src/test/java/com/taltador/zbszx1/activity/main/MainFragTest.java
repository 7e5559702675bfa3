/*
 * Robolectric tests of the home tab: its ad carousel, the ad detail page and its share menu, and
 * the live-classroom and question-bank buttons. setUp signs in and waits until the carousel has
 * dots. Every test then reads the seed's "home" object, whose values the screens are expected to
 * show. touch() sends a gesture to the ViewFlipper and then drains the main looper.
 * openDisplayedAd() is a touch with no movement, after which the next started activity must be the
 * ad page. A test that edits the seed puts the original back in finally, even when an assertion
 * fails.
 */
package com.taltador.zbszx1.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.MainAct;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.common.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragTest {

    /**
     * The seed's "home" object, which the expected counts, URLs and titles come from.
     * anEmptyAdListLeavesTheCarouselEmpty shows that editing it changes what the next sign-in
     * receives.
     */
    private JsonObject home;
    private MainAct main;

    /** Signs in as a user would and waits for the home carousel to come from the stub. */
    @Before
    public void setUp() throws Exception {
        home = AppRun.install().seed.getAsJsonObject("home");
        main = AppRun.signIn("13800000001", "abc123");
        // Dots appear only once the ad list has been applied, so every test starts with a
        // populated carousel.
        AppRun.until(() -> ((ViewGroup) main.findViewById(R.id.lltTopDots)).getChildCount() > 0);
    }

    /** Touches the carousel: DOWN, MOVEs and UP at these x positions, 10 ms apart. */
    private void touch(int... xs) {
        View flipper = main.findViewById(R.id.viewFlipper);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first position is DOWN, the last is UP and any in between are MOVE. With two
            // positions, as in touch(160, 160), there is no MOVE and the gesture is a plain tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Java evaluates the arguments left to right, so each event's down time is the
            // previous event's time and its own time is 10 ms later. For three positions from t,
            // the (down, event) pairs are (t, t+10), (t+10, t+20) and (t+20, t+30). Every event is
            // at y 90 with no meta state.
            flipper.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, action, xs[i], 90, 0));
        }
        // The flip or click a gesture triggers may be posted to the main looper, so it is run here
        // before callers assert on it.
        ShadowLooper.idleMainLooper();
    }

    /** The colour of a carousel page's picture. */
    private static int colourOf(View page) {
        return AppRun.colourOf(page.findViewById(R.id.ivwTopImg));
    }

    private AdsDeatilActivity openDisplayedAd() throws Exception {
        // A tap at x 160 with no movement, which must open the shown ad, since AppRun.next then
        // expects an AdsDeatilActivity.
        touch(160, 160);
        return AppRun.next(AdsDeatilActivity.class);
    }

    @Test
    public void anEmptyAdListLeavesTheCarouselEmpty() throws Exception {
        // Kept so the finally block can restore the seed's ads.
        JsonArray ads = home.getAsJsonArray("adverlist");
        home.add("adverlist", new JsonArray());
        try {
            // With no ads there are no dots to wait on. LiveUrl is nulled first, and its becoming
            // non-null again is taken as the sign that the home reply for this sign-in has been
            // handled.
            AppConfig.LiveUrl = null;
            MainAct again = AppRun.signIn("13800000001", "abc123");
            AppRun.until(() -> AppConfig.LiveUrl != null);
            // Another second of main-looper time, so any posts delayed after that reply run before
            // the page count is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(0, ((ViewGroup) again.findViewById(R.id.viewFlipper)).getChildCount());
        } finally {
            home.add("adverlist", ads);
        }
    }

    @Test
    public void carouselShowsOnePageAndOneDotPerAdFlingsAndAnAdOpensItsPage() throws Exception {
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewFlipper);
        int ads = home.getAsJsonArray("adverlist").size();
        assertEquals(ads, flipper.getChildCount());
        assertEquals(ads, ((ViewGroup) main.findViewById(R.id.lltTopDots)).getChildCount());
        // Expected picture colours in adverlist order; indexing pictures[i] assumes the seed has
        // at most three ads.
        int[] pictures = {Color.rgb(220, 90, 150), Color.rgb(120, 80, 180), Color.rgb(40, 160, 150)};
        for (int i = 0; i < ads; i++) {
            View page = flipper.getChildAt(i);
            int picture = pictures[i];
            // Pictures arrive asynchronously, so each page is waited on. page and picture are
            // per-iteration locals so the lambda can capture them.
            AppRun.until(() -> colourOf(page) == picture);
        }
        AppRun.screenshot(main, "home");
        // A right-to-left swipe from x 250 to 50 moves from page 0 to page 1.
        touch(250, 150, 50);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(pictures[1], colourOf(flipper.getCurrentView()));
        // The swipe must not also count as a tap, so no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Index 1, because after the swipe the carousel shows the second ad.
        JsonObject ad = home.getAsJsonArray("adverlist").get(1).getAsJsonObject();
        AdsDeatilActivity page = openDisplayedAd();
        assertEquals(ad.get("addetail").getAsString(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(ad.get("adtitle").getAsString(), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        // layBack must finish the ad page.
        page.findViewById(R.id.layBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareFromAPageToastsItsResultAndCopyLinkFillsTheClipboard() throws Exception {
        // Detail page: it loads addetail into its WebView and shows adtitle as its title.
        AdsDeatilActivity page = openDisplayedAd();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        page.findViewById(R.id.layShare).performClick();
        // Later taps keep using this reference, which relies on layShare showing the same
        // PopupWindow every time.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.shareQphone).performClick();
        ShadowLooper.idleMainLooper();
        // shareQphone's platform needs no client app, so the Platform stub reports onComplete and
        // the page shows the success toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.layShare).performClick();
        popup.getContentView().findViewById(R.id.shareWeiXin).performClick();
        ShadowLooper.idleMainLooper();
        // The WeChat option needs a client app that is not installed, so Platform.checkClient
        // reports onError. The failure toast carries the platform name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败：Wechat"));
        page.findViewById(R.id.layShare).performClick();
        popup.getContentView().findViewById(R.id.copyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the page's loaded URL on the clipboard and dismisses the popup.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void liveClassroomOpensTheLiveUrl() throws Exception {
        main.findViewById(R.id.btnLiveClassroom).performClick();
        LiveActivity live = AppRun.next(LiveActivity.class);
        // The live page loads the home reply's onlinevideo value.
        assertEquals(home.get("onlinevideo").getAsString(), shadowOf((WebView) live.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void questionBankOpensTheDownloadPageOrTheInstalledApp() throws Exception {
        // No question-bank app is installed yet, so the first tap leads to DownloadActivity.
        main.findViewById(R.id.btnQuestionBank).performClick();
        AppRun.next(DownloadActivity.class);
        // Gives com.zbs.app an activity with a MAIN/LAUNCHER filter, so the package manager now
        // has a launchable activity for that package.
        ComponentName app = new ComponentName("com.zbs.app", "com.zbs.app.MainActivity");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, launcher);
        // With the app present, the same button must start that launcher component instead.
        main.findViewById(R.id.btnQuestionBank).performClick();
        assertEquals(app, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
