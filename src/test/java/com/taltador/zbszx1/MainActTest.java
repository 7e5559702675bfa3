/*
 * Checks MainAct's back-key exit, the dialog behind the text view and tab switching. The activity
 * is built directly after AppRun.install, without signing in. AppConfig.userLoginTag is static
 * state shared with the app, so the exit test sets it itself first.
 */
package com.taltador.zbszx1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taltador.zbszx1.common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    private MainAct activity;

    @Before
    public void setUp() throws Exception {
        AppRun.install();
        activity = Robolectric.buildActivity(MainAct.class).setup().get();
    }

    /**
     * Only ACTION_DOWN is dispatched, so the exit logic must react to the key-down event.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void doubleBackExitsAndClearsTheSignIn() {
        // Set to 1 so that resetting it to 0 on exit can be observed.
        AppConfig.userLoginTag = 1;
        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press, dispatched straight after the first, must finish the activity.
        back();
        assertTrue(activity.isFinishing());
        assertEquals(0, AppConfig.userLoginTag);
    }

    @Test
    public void textOpensTheUnderDevelopmentDialogAndItsButtonClosesIt() {
        activity.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnDevelopedDialog && dialog.isShowing());
        dialog.findViewById(R.id.txtSure).performClick();
        // Idling lets any dismissal queued on the looper run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void classCenterAndSettingsTabsShowTheirTitlesAndTheSelectedTabStandsOut() {
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        // Indexed by tab position. Only tabs 1 and 3 are visited, so entries 0 and 2 stay null.
        // After each switch, tab 0's image must lose its selected state.
        String[] titles = {null, activity.getString(R.string.home_center), null, activity.getString(R.string.home_setting)};
        for (int tab : new int[] {1, 3}) {
            tabs.getChildTabViewAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(titles[tab], ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
            assertTrue(tabs.getChildTabViewAt(tab).findViewById(R.id.imageview).isSelected());
            assertFalse(tabs.getChildTabViewAt(0).findViewById(R.id.imageview).isSelected());
        }
    }
}
