/*
 * Tests IndustryDynamicActivity's news list, reached by signing in and clicking its button on
 * MainAct, against news seeded into the stub server. The tests read the same seed JSON the stub
 * uses, so each expected title comes from industries[type].news[i]. The adapter holds two rows
 * besides the news, one at position 0 and one at the end. So news() subtracts 2 and newsTitle
 * reads position i + 1. The first page has 10 items, and page two brings the total to 12.
 */
package com.taltador.zbszx1.activity.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltador.zbszx1.AppRun;
import com.taltador.zbszx1.R;
import com.taltador.zbszx1.bean.IndustryDynamicBean;
import com.taltador.zbszx1.view.AcAutoListView;
import com.taltador.zbszx1.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndustryDynamicActivityTest {

    private JsonArray industries;
    private IndustryDynamicActivity activity;
    private AcAutoListView list;

    @Before
    public void setUp() throws Exception {
        // Each industries entry is one type, and each type holds a news array.
        industries = AppRun.install().seed.getAsJsonObject("lists").getAsJsonArray("industries");
        AppRun.signIn("13900000005", "lesson55").findViewById(R.id.btnIndustryDynamic).performClick();
        activity = AppRun.next(IndustryDynamicActivity.class);
        list = (AcAutoListView) activity.findViewById(R.id.contentList);
        AppRun.until(() -> news() == 10);
    }

    private int news() {
        return list.getAdapter().getCount() - 2;
    }

    private String newsTitle(int i) {
        return ((IndustryDynamicBean) list.getItemAtPosition(i + 1)).getNewstitle();
    }

    /**
     * For example, seededTitle(0, 9) is the first type's tenth title, expected at newsTitle(9),
     * which is list position 10.
     */
    private String seededTitle(int type, int i) {
        JsonObject news = industries.get(type).getAsJsonObject().getAsJsonArray("news").get(i).getAsJsonObject();
        return news.get("newstitle").getAsString();
    }

    private void scrollToTheEndForPageTwo() throws Exception {
        // Selecting the last row and waiting until it is visible puts the list at its end. The
        // upward 100 px drag then loads page two, which adds 2 items, taking the count from 10 to
        // 12.
        list.setSelection(list.getCount() - 1);
        AppRun.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        AppRun.drag(list, 100, 200, -100);
        AppRun.until(() -> news() == 12);
    }

    @Test
    public void typesAndTheFirstPageShowAndANewsItemOpensItsPage() throws Exception {
        HorizontalListView types = (HorizontalListView) activity.findViewById(R.id.horizon_listview);
        // One child per seeded type.
        assertEquals(industries.size(), types.getChildCount());
        assertEquals("消防安全", ((TextView) types.getChildAt(1).findViewById(R.id.txtContentTitle)).getText());
        assertEquals(seededTitle(0, 9), newsTitle(9));
        // Position 1 is the first news item. Its page receives the news url and title as extras.
        list.performItemClick(null, 1, 0);
        IndustryDynamicItemActivity page = AppRun.next(IndustryDynamicItemActivity.class);
        assertEquals("http://www.exam-portal.example/news/1101.html", page.getIntent().getStringExtra("url"));
        assertEquals(seededTitle(0, 0), page.getIntent().getStringExtra("title"));
    }

    @Test
    public void aTypeTapShowsThatTypesFirstPageAndMovesTheHighlight() throws Exception {
        HorizontalListView types = (HorizontalListView) activity.findViewById(R.id.horizon_listview);
        View second = types.getChildAt(1);
        // A drag with dy 0 at the second child's centre acts as a tap. The list is scrolled before
        // the reply arrives, yet the second type's 3 items must still replace the first page. The
        // tapped label must take lay_title_color.
        AppRun.drag(types, second.getLeft() + second.getWidth() / 2f, second.getHeight() / 2f, 0);
        AppRun.drag(list, 100, 200, -100); // scrolled before the new type's reply lands
        AppRun.until(() -> news() == 3);
        assertEquals(seededTitle(1, 0), newsTitle(0));
        TextView label = (TextView) types.getChildAt(1).findViewById(R.id.txtContentTitle);
        assertEquals(activity.getResources().getColor(R.color.lay_title_color), label.getCurrentTextColor());
        // Position 3 selects the fourth type, whose reply is expected to bring up the noData view.
        types.performItemClick(null, 3, 3);
        AppRun.until(() -> activity.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingToTheEndAppendsPageTwoAndThenTheListIsFull() throws Exception {
        scrollToTheEndForPageTwo();
        assertEquals(seededTitle(0, 11), newsTitle(11));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadFull).getVisibility());
    }

    @Test
    public void aFailedLoadMoreIsTriedAgainForTheSamePage() throws Exception {
        // Loading more now fails with a toast. StubServer.start() runs before the retry, and the
        // retry must fetch page two rather than skipping ahead, so item 10 is the eleventh seeded
        // title.
        System.setProperty("http.proxyPort", "1"); // the service cannot be reached
        list.setSelection(list.getCount() - 1);
        AppRun.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        AppRun.drag(list, 100, 200, -100);
        AppRun.until(() -> "请求失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.start();
        scrollToTheEndForPageTwo();
        assertEquals(seededTitle(0, 10), newsTitle(10));
    }

    @Test
    public void pullingDownAfterPageTwoRefreshesBackToPageOne() throws Exception {
        scrollToTheEndForPageTwo();
        list.setSelection(0);
        AppRun.until(() -> list.getFirstVisiblePosition() == 0);
        // Dragging down 300 px from the top pulls to refresh, and the list must return to the 10
        // items of page one.
        AppRun.drag(list, 100, 5, 300);
        AppRun.until(() -> news() == 10);
        assertEquals(seededTitle(0, 0), newsTitle(0));
    }
}
