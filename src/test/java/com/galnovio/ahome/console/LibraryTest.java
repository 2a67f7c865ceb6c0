/*
 * Robolectric tests of the library screens, a tab host holding an online store list and a local
 * list. They cover switching tabs by tap and drag, and rows loaded while the other tab showed.
 * They also cover the widget store, the loading footer and paging in steps of ten. The last ones
 * check error and empty texts, and a long-press menu that follows each row's download status.
 * Helpers read the current tab from the local activity manager and send raw touches at a chosen x.
 * They also open an online list directly, wait for the load text to change, and collect a row's
 * menu titles.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.view.TabWidget;
import com.galnovio.ahome.testing.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        Hosts.prepare();
    }

    private static Activity currentTab(LibraryManagerActivity library) {
        // The tabs are embedded activities, so the visible one is the local activity manager's
        // current activity.
        return library.getLocalActivityManager().getCurrentActivity();
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now, y is fixed at 10 and there is no meta state.
        // Callers build tap and drag sequences from these single events.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void themeLibraryShowsTitleArtAndTwoTabsThatSwitchByTapAndDrag() {
        LibraryManagerActivity library = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        assertNotNull(library.findViewById(R.id.console_title_txt).getBackground());
        TabWidget tabs = (TabWidget) library.findViewById(R.id.tabs);
        assertEquals("Online Themes", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText());
        assertEquals("My Themes", ((TextView) tabs.getChildAt(1).findViewById(R.id.title)).getText());

        // Right after setup the online tab is current. Its intent carries item type 1 for themes,
        // the theme folder as the local directory, and a store URL with category code 2.
        Activity online = currentTab(library);
        assertTrue(online instanceof OnlineLibListActivity);
        assertEquals(1, online.getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1));
        assertEquals(ConsoleUtils.getThemeFilePath(),
                online.getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR));
        assertTrue(online.getIntent().getStringExtra(LibraryManagerActivity.URL).contains("categoryCord=2"));

        // A lone ACTION_DOWN on the second tab is enough to switch to it; no ACTION_UP is sent.
        touch(tabs.getChildAt(1), MotionEvent.ACTION_DOWN, 10);
        assertTrue(currentTab(library) instanceof OfflineLibListActivity);

        // The drag starts 5 px inside the right edge of the selected second tab and ends at x 5,
        // moving left by width minus 10. After release the first tab must be current again.
        View selected = tabs.getChildAt(1);
        touch(selected, MotionEvent.ACTION_DOWN, selected.getWidth() - 5);
        touch(selected, MotionEvent.ACTION_MOVE, 5);
        touch(selected, MotionEvent.ACTION_UP, 5);
        assertTrue(currentTab(library) instanceof OnlineLibListActivity);
    }

    @Test
    public void rowsThatCameWhileTheOtherTabShowedAreOnScreenAfterComingBack() throws Exception {
        LibraryManagerActivity library = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) currentTab(library);
        TabWidget tabs = (TabWidget) library.findViewById(R.id.tabs);
        // The online tab is hidden before its rows arrive, so the load finishes while the local
        // tab is showing.
        touch(tabs.getChildAt(1), MotionEvent.ACTION_DOWN, 10);
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 0);
        touch(tabs.getChildAt(0), MotionEvent.ACTION_DOWN, 10);
        Hosts.waitUntil(() -> true);

        // After switching back, the list must be shown and have laid-out rows, not just a filled
        // adapter.
        ListView list = online.getListView();
        assertTrue(list.isShown());
        assertTrue(list.getChildCount() > 1);
        View row = list.getChildAt(1);
        // The tap goes through the list's own touch handling, as a down and an up 50 ms apart at x
        // 20 on the row's vertical centre. Idling the looper for a second lets the delayed click
        // run before the started activity is read.
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LibItemDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetLibraryListsTheStoresWidgets() throws Exception {
        LibraryManagerActivity library = Robolectric.buildActivity(WidgetManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) currentTab(library);
        // The widget library passes item type 2 instead of 1, and the store answers with three
        // widgets.
        assertEquals(2, online.getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1));
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 0);
        assertEquals(3, online.getListAdapter().getCount());
        assertEquals("Clock Widget", ((com.galnovio.ahome.console.support.OnlineItem) online.getListAdapter()
                .getItem(0)).name);
        // The author is read from the row view at child 1, the first item row the list lays out
        // here.
        assertEquals("Studio 1", ((TextView) online.getListView().getChildAt(1)
                .findViewById(R.id.online_item_author)).getText().toString());
    }

    @Test
    public void tapAndLongPressOnTheLoadingFooterReachNoItem() throws Exception {
        LibraryManagerActivity library = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) currentTab(library);
        ListView list = online.getListView();
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 0);
        // Selecting the second-to-last position scrolls the footer, the last child, into view. The
        // wait until the last visible position is count minus 1 makes sure it is attached.
        list.setSelection(list.getCount() - 2);
        Hosts.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The footer is forced visible so the touches really land on it and are not dropped as
        // hits on a hidden view.
        footer.setVisibility(View.VISIBLE);
        float y = footer.getTop() + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now = SystemClock.uptimeMillis();
        // The second gesture holds the press for two idle seconds before releasing, which covers
        // the long-press path. Neither the tap nor the long press may start an activity.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 20, y, 0));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onlineListLoadsPagesOfTenAndStopsAfterTheShortPage() throws Exception {
        LibraryManagerActivity library = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) currentTab(library);
        ListView list = online.getListView();
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 0);
        // The first page holds exactly ten items.
        assertEquals(10, online.getListAdapter().getCount());

        // Scrolling until position 10, past the first page, is visible and then reporting an idle
        // scroll state asks for the next page. That page brings only two items, for a total of 12.
        list.setSelection(list.getCount() - 2);
        Hosts.waitUntil(() -> list.getLastVisiblePosition() >= 10);
        online.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 10);
        assertEquals(12, online.getListAdapter().getCount());

        // A page shorter than ten ends paging, so a further idle report must load nothing. The
        // sleep and wait give a stray load time to arrive before the count is checked again.
        online.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertEquals(12, online.getListAdapter().getCount());
    }

    private static OnlineLibListActivity openOnlineList(String url) throws Exception {
        // The list is built with the same three extras the library passes, so only the URL varies.
        // PAGE_SIZE and PAGE_POSITION are left in the URL as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineLibListActivity.class)
                .putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, 1)
                .putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, ConsoleUtils.getThemeFilePath())
                .putExtra(LibraryManagerActivity.URL, url);
        return Robolectric.buildActivity(OnlineLibListActivity.class, intent).setup().get();
    }

    private static String emptyText(OnlineLibListActivity online) throws Exception {
        TextView text = (TextView) online.findViewById(R.id.console_lib_list_load_textview);
        // The status text starts as "Loading…". The helper returns whatever text replaces it once
        // the load ends.
        Hosts.waitUntil(() -> !"Loading…".contentEquals(text.getText()));
        return text.getText().toString();
    }

    @Test
    public void unreachableStoreFailedAnswerAndEmptyCategoryShowTheirTexts() throws Exception {
        String list = "/api/ahome/getProductList?categoryCord=CAT&pageSize=PAGE_SIZE&pagePosition=PAGE_POSITION";
        // Three failures are shown: port 81 gets no answer from the store, an unknown API path
        // counts as a network error as well, and category 9 loads fine but is empty, so it shows
        // "No data" instead.
        assertEquals("Network error, please try again later.",
                emptyText(openOnlineList("http://store.example:81" + list.replace("CAT", "2"))));
        assertEquals("Network error, please try again later.",
                emptyText(openOnlineList("http://store.example/api/nothing?pageSize=PAGE_SIZE")));
        assertEquals("No data", emptyText(openOnlineList("http://store.example" + list.replace("CAT", "9"))));
    }

    private static List<String> longPressRow(ListView list, int row) {
        // The long press opens an AlertDialog, and its titles are read in order from the MenuItem
        // entries of the dialog's list adapter.
        list.getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void contextMenuFollowsTheStatusAndDeleteRemovesTheArchive() throws Exception {
        // The archive is copied into the theme folder before the list opens, so its row at child 2
        // loads with the status "Downloaded".
        File archive = new File(ConsoleUtils.getThemeFilePath() + "Forest.apk");
        archive.getParentFile().mkdirs();
        Files.copy(new File("stubs/store/forest.apk").toPath(), archive.toPath());
        OnlineLibListActivity online = openOnlineList(
                "http://store.example/api/ahome/getProductList?categoryCord=2&pageSize=PAGE_SIZE&pagePosition=PAGE_POSITION");
        ListView list = online.getListView();
        Hosts.waitUntil(() -> list.getChildCount() > 3);
        assertEquals("Downloaded", ((TextView) list.getChildAt(2).findViewById(R.id.online_item_status)).getText());

        // A row with no archive offers Detail and Download & Install, and a downloaded row offers
        // Install and Delete.
        assertEquals(Arrays.asList("Detail", "Download & Install"), longPressRow(list, 1));
        assertEquals(Arrays.asList("Install", "Delete"), longPressRow(list, 2));
        // Index 1 of the downloaded row's menu is Delete. Afterwards the file is gone and the same
        // row shows "Free" without the list being reopened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Hosts.waitUntil(() -> true);
        assertFalse(archive.exists());
        assertEquals("Free", ((TextView) list.getChildAt(2).findViewById(R.id.online_item_status)).getText());
    }
}
