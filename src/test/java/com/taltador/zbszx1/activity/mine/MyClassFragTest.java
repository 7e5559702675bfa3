/*
 * Tests MainAct's my-class tab and the MyClass screen. openTab signs in, taps the third tab and
 * runs the pending fragment transaction at once, so the tab's views can be found through
 * R.id.content. openMyClass must come after openTab: it waits for the lesson id to be stored in
 * the "Config" preferences, then taps imageTrain. The tests cover the lesson images and live video
 * from the service, live with no video yet, a lesson's section grid opening a section, and a user
 * with no lessons.
 */
package com.taltador.zbszx1.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.MainAct;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.UnDevelopedDialog;
import com.taltador.zbszx1.common.AppConfig;
import com.taltador.zbszx1.media.HistoryPlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my-class tab (MyClassFrag, as MainAct's third tab) and the MyClass screen it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyClassFragTest {

    /**
     * Set by openTab. Each test's lookups go through it, so it must be called first.
     */
    private View tab;

    /** Signs in and opens MainAct's my-class tab. */
    private void openTab(String name, String password) throws Exception {
        AppRun.install();
        MainAct main = AppRun.signIn(name, password);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // Without this the tab switch stays queued, and the fragment's views would not exist yet.
        main.getSupportFragmentManager().executePendingTransactions();
        tab = main.findViewById(R.id.content);
    }

    private MyClass openMyClass() throws Exception {
        SharedPreferences sp = tab.getContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        // The tap comes only after the lesson reply has stored vmylessonid, so MyClass opens with
        // a lesson id in place.
        AppRun.until(() -> !sp.getString("vmylessonid", "").isEmpty());
        tab.findViewById(R.id.imageTrain).performClick();
        return AppRun.next(MyClass.class);
    }

    @Test
    public void theThreeLessonImagesAndTheLiveVideoComeFromTheService() throws Exception {
        // onlinevideo is static, so it is reset before sign-in. That way the check below sees what
        // this sign-in's reply sets.
        AppConfig.onlinevideo = "";
        openTab("13900000005", "lesson55");
        // The live image's colour is the sign the images have arrived. The other two are then read
        // directly.
        AppRun.until(() -> AppRun.colourOf(tab.findViewById(R.id.imageLive)) == Color.rgb(60, 170, 80));
        assertEquals(Color.rgb(200, 60, 40), AppRun.colourOf(tab.findViewById(R.id.imageTrain)));
        assertEquals(Color.rgb(40, 140, 200), AppRun.colourOf(tab.findViewById(R.id.imageSmallClass)));
        assertEquals("http://live.courses.example/room/8", AppConfig.onlinevideo);
        tab.findViewById(R.id.imageLive).performClick();
        // With onlinevideo set, tapping live opens OnLineVideoActivity. The next test shows the
        // dialog when it is not set.
        AppRun.next(OnLineVideoActivity.class);
    }

    @Test
    public void liveWithoutAVideoOpensTheUnderDevelopmentDialog() throws Exception {
        AppConfig.onlinevideo = ""; // as the app starts; live is tapped before vlesson's reply lands
        openTab("13900000005", "lesson55");
        tab.findViewById(R.id.imageLive).performClick();
        // Tapped straight after openTab, so onlinevideo still holds its reset value.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnDevelopedDialog);
    }

    @Test
    public void myLessonsOpenTheirSectionGridAndASectionPlays() throws Exception {
        openTab("13900000005", "lesson55");
        MyClass myClass = openMyClass();
        ListView list = (ListView) myClass.findViewById(R.id.myClassList);
        // More than three children means the rows are laid out and getChildAt(1) exists.
        AppRun.until(() -> list.getChildCount() > 3);
        assertEquals(2, ((ViewGroup) myClass.findViewById(R.id.horizon_listview)).getChildCount());
        // The lesson strip has two entries and the adapter 2 + 2, counted as in
        // PublicClassActivityTest.
        assertEquals(2 + 2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        GridView grid = (GridView) row.findViewById(R.id.gridClassItem);
        ImageView arrow = (ImageView) row.findViewById(R.id.imageUpDown);
        // Tapping a row's lay toggles its section grid. Opening shows the grid with icon_down;
        // tapping again hides it with icon_up.
        row.findViewById(R.id.lay).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(R.drawable.icon_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
        // The grid's sections fill in after it opens, so the test waits for all three.
        AppRun.until(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The second section starts HistoryPlayVideoActivity with its id e1002 under sectionid.
        Intent play = shadowOf(myClass).getNextStartedActivity();
        assertEquals(HistoryPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("e1002", play.getStringExtra("sectionid"));
        row.findViewById(R.id.lay).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(R.drawable.icon_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aUserWithNoLessonsGetsTheToastAndNoList() throws Exception {
        openTab("nolesson01", "abc12345");
        MyClass myClass = openMyClass();
        // A user with no lessons gets the no-course toast, and the list is hidden.
        AppRun.until(() -> "您没有购买课程".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, myClass.findViewById(R.id.myClassList).getVisibility());
    }
}
