/*
 * Tests the public-class screen reached from the home button btnPublicClass. The screen has a
 * strip of class types and a list of the current type's classes. setUp signs in, opens the screen
 * and waits until the list adapter reaches 2 + 3 entries; later tests use 2 + 2 for a type with
 * fewer classes, so the two are entries besides the classes. The tests cover a class starting the
 * player, a type tapped after a load-more, a failed pull-to-refresh, and a type whose content is a
 * web page instead of a list.
 */
package com.taltador.zbszx1.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.media.PlayVideoActivity;
import com.taltador.zbszx1.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicClassActivityTest {

    private PublicClassActivity activity;
    private ListView list;
    private HorizontalListView types;

    @Before
    public void setUp() throws Exception {
        AppRun.install();
        AppRun.signIn("13900000005", "lesson55").findViewById(R.id.btnPublicClass).performClick();
        activity = AppRun.next(PublicClassActivity.class);
        list = (ListView) activity.findViewById(R.id.contentList);
        types = (HorizontalListView) activity.findViewById(R.id.horizon_listview);
        // The screen counts as loaded once the first type's classes are in the adapter.
        AppRun.until(() -> list.getAdapter().getCount() == 2 + 3);
    }

    @Test
    public void typesAndClassesShowAndAClassPlaysItsSection() throws Exception {
        assertEquals(3, types.getChildCount());
        assertEquals("获取公开课分类成功", ShadowToast.getTextOfLatestToast());
        View row = list.getChildAt(1);
        assertEquals("建设工程法规导学", ((TextView) row.findViewById(R.id.txtTitle)).getText());
        assertEquals("王老师", ((TextView) row.findViewById(R.id.txtTeacher)).getText());
        // Tapping the class at position 1 starts PlayVideoActivity with that class's id under the
        // videoId extra.
        list.performItemClick(row, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("e1001", play.getStringExtra("videoId"));
    }

    @Test
    public void aTypeTappedAfterLoadingMoreShowsItsFirstPage() throws Exception {
        // each post runs as it is made, so the two replies come in the order they were asked for
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // onLoad asks for the current type's next page, then the tap asks for type 1's first page.
        // Run in that order, the type's reply lands last, so the list must end as type 1's first
        // page alone and not with the load-more appended.
        activity.onLoad();
        types.performItemClick(types.getChildAt(1), 1, 1);
        AppRun.until(() -> list.getAdapter().getCount() == 2 + 2);
    }

    @Test
    public void aFailedRefreshEndsAndWithoutTypesPullingAndLoadingDoNothing() throws Exception {
        System.setProperty("http.proxyPort", "1"); // the service cannot be reached
        // A downward drag of 300 on the list starts a pull-to-refresh. The refreshing view shows
        // until the failure toast, then hides.
        AppRun.drag(list, 100, 5, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshing).getVisibility());
        AppRun.until(() -> "请求失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.refreshing).getVisibility());
        // Built while the service is unreachable, this screen never gets its types. onRefresh and
        // onLoad must then return without throwing.
        PublicClassActivity noTypes = Robolectric.buildActivity(PublicClassActivity.class).setup().get();
        AppRun.until(() -> "请求失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        noTypes.onRefresh();
        noTypes.onLoad();
    }

    @Test
    public void theThirdTypeShowsItsVideoUrlInTheWebView() throws Exception {
        // Tapping the third type swaps the list for the WebView, which loads that type's video
        // URL.
        types.performItemClick(types.getChildAt(2), 2, 2);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        AppRun.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.exam-portal.example/free/lecture.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
