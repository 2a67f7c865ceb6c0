/*
 * Robolectric tests of the local library list and of what its actions change elsewhere. The theme
 * tab merges the built-in default, installed theme packages and archives in the theme folder, and
 * each row's status tells them apart. In these tests -4 marks the active theme, -3 an installed
 * one, -2 an archive only, and 0 to 99 a running download's progress. Menu actions install, apply,
 * unapply, delete, uninstall, apply a widget and cancel. Applying a theme or widget is checked on
 * a Launcher home screen.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnovio.ahome.Launcher;

import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.console.support.Item;
import com.galnovio.ahome.console.support.OnlineItem;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.testing.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * FOREST is the package the forest archive installs under. It is compared with the stored
     * theme package and with the uninstall target.
     */
    private static final String FOREST = "com.example.ahome.theme.forest";

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The application returned here is the one whose started activities these tests inspect.
        mApp = Hosts.prepare();
    }

    private void copyToThemeFolder(String archive) throws Exception {
        File dir = new File(ConsoleUtils.getThemeFilePath());
        dir.mkdirs();
        Files.copy(new File("stubs/store/" + archive).toPath(), new File(dir, archive).toPath());
    }

    private OfflineLibListActivity openOffline(int type) throws Exception {
        // Type 1 uses the theme folder and any other type uses the widget folder. The method
        // returns only after the load text has left "Loading…".
        Intent intent = new Intent(mApp, OfflineLibListActivity.class)
                .putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, type)
                .putExtra(LibraryManagerActivity.LOCAL_LIB_DIR,
                        type == 1 ? ConsoleUtils.getThemeFilePath() : ConsoleUtils.getWidgetFilePath());
        OfflineLibListActivity offline = Robolectric.buildActivity(OfflineLibListActivity.class, intent).setup().get();
        Hosts.waitUntil(() -> !"Loading…".contentEquals(((android.widget.TextView) offline
                .findViewById(R.id.console_lib_list_load_textview)).getText()));
        return offline;
    }

    private static List<String> rows(OfflineLibListActivity offline) {
        // Each item becomes "name/status", for example "Sunset/-2", so one toString comparison
        // checks names, order and statuses together.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < offline.getListAdapter().getCount(); i++) {
            Item item = (Item) offline.getListAdapter().getItem(i);
            rows.add(item.name + "/" + item.status);
        }
        return rows;
    }

    @Test
    public void themeTabListsDefaultInstalledThemesAndLocalArchives() throws Exception {
        // Forest is installed and also copied, while Sunset is only copied. Forest appears once,
        // as installed (-3), and Sunset appears as an archive (-2). The default theme is active
        // (-4).
        Hosts.installTheme("forest.apk");
        copyToThemeFolder("forest.apk");
        copyToThemeFolder("sunset.apk");
        OfflineLibListActivity offline = openOffline(1);
        assertEquals("[aHome default/-4, Forest/-3, Sunset/-2]", rows(offline).toString());
        Item sunset = (Item) offline.getListAdapter().getItem(2);
        assertEquals("Studio 3 / A Sunset theme for aHome.", sunset.author + " / " + sunset.description);
    }

    /**
     * The first entry whose title matches is clicked. If none matches, an AssertionError naming
     * the entry is thrown, so a missing menu entry fails clearly.
     */
    private static void chooseFromContextMenu(ListActivity offline, int row, String entry) {
        offline.getListView().getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(entry + " is not in the menu");
    }

    @Test
    public void downloadedWidgetsInstallOpensTheInstallerOnTheArchiveInTheWidgetFolder() throws Exception {
        // The archive is named after the store item and placed in the widget folder. Install in
        // the local widget list and in the online store row must both open the installer on this
        // same path.
        File archive = new File(ConsoleUtils.getWidgetFilePath(), "Clock Widget.apk");
        archive.getParentFile().mkdirs();
        Files.copy(new File("stubs/store/clock_widget.apk").toPath(), archive.toPath());
        chooseFromContextMenu(openOffline(2), 0, "Install");
        assertEquals(archive.getPath(), shadowOf(mApp).getNextStartedActivity().getData().getPath());

        LibraryManagerActivity library = Robolectric.buildActivity(WidgetManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) library.getLocalActivityManager().getCurrentActivity();
        Hosts.waitUntil(() -> online.getListView().getChildCount() > 1);
        chooseFromContextMenu(online, 1, "Install");
        assertEquals(archive.getPath(), shadowOf(mApp).getNextStartedActivity().getData().getPath());
    }

    /**
     * The width of the dock's left icon shows which theme the home screen is using. The forest
     * theme makes it narrower than the default.
     */
    private static int iconWidth(Launcher launcher) {
        return ((ImageView) launcher.findViewById(R.id.imageview_dock_left)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void appliedThemeReachesTheHomeScreenAndUnapplyReturnsToTheDefault() throws Exception {
        Hosts.installTheme("forest.apk");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        int defaultWidth = iconWidth(launcher);
        OfflineLibListActivity offline = openOffline(1);

        // Applying stores FOREST as the theme package, shows the success toast and restarts
        // Launcher. A newly built Launcher is polled until its icon width changes.
        chooseFromContextMenu(offline, 1, "Apply theme");
        assertEquals("Apply theme success", ShadowToast.getTextOfLatestToast());
        assertEquals(FOREST, PrefManager.getInstance(mApp).getThemePackage());
        assertEquals(Launcher.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Hosts.waitUntil(() -> iconWidth(home.get()) != defaultWidth);
        assertTrue(iconWidth(home.get()) < defaultWidth);

        // Applying the theme that is already active reports failure.
        chooseFromContextMenu(offline, 1, "Apply theme");
        assertEquals("Apply theme failure", ShadowToast.getTextOfLatestToast());

        // The reopened list shows Forest with -4, the active status, in place of the default
        // theme.
        Item forest = (Item) openOffline(1).getListAdapter().getItem(1);
        assertEquals(-4, forest.status);
        Intent detail = new Intent(mApp, LibItemDetailActivity.class).putExtra("data", forest)
                .putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, 1)
                .putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, ConsoleUtils.getThemeFilePath());
        LibItemDetailActivity screen = Robolectric.buildActivity(LibItemDetailActivity.class, detail).setup().get();
        Button left = (Button) screen.findViewById(R.id.console_lib_detail_left_button);
        // The label is checked after an onPause and onResume cycle, so the screen's resume path
        // has run. Unapplying sets the theme package back to the app's own package name, and
        // Forest drops back to -3.
        screen.onPause();
        screen.onResume();
        assertEquals("Unapply theme", left.getText().toString());
        left.performClick();
        assertEquals(mApp.getPackageName(), PrefManager.getInstance(mApp).getThemePackage());
        assertEquals("[aHome default/-4, Forest/-3]", rows(openOffline(1)).toString());
    }

    @Test
    public void deleteRemovesALocalArchiveAndUninstallAsksTheSystem() throws Exception {
        Hosts.installTheme("forest.apk");
        copyToThemeFolder("sunset.apk");
        OfflineLibListActivity offline = openOffline(1);
        // Delete removes the archive at row 2. The pause and resume, the sleep and the wait give
        // the list time to reload before its rows are checked.
        chooseFromContextMenu(offline, 2, "Delete");
        offline.onPause();
        offline.onResume();
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertEquals("[aHome default/-4, Forest/-3]", rows(offline).toString());
        // The file is checked under the name it was copied as.
        assertFalse(new File(ConsoleUtils.getThemeFilePath(), "sunset.apk").exists());

        // Uninstall on the installed Forest row hands removal to the system with ACTION_DELETE on
        // a package URI.
        chooseFromContextMenu(offline, 1, "Uninstall");
        Intent uninstall = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + FOREST, uninstall.getDataString());
    }

    @Test
    public void widgetTabListsProvidersAndAppliedWidgetReachesTheHomeScreen() throws Exception {
        // One provider labelled Clock is registered as installed, so the widget tab lists exactly
        // it. Launcher is built first so a home screen exists to receive the widget.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(mApp.getPackageName(), "com.example.ClockProvider");
        provider.label = "Clock";
        shadowOf(AppWidgetManager.getInstance(mApp)).addInstalledProvider(provider);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        OfflineLibListActivity offline = openOffline(2);
        assertEquals("[Clock/-3]", rows(offline).toString());

        chooseFromContextMenu(offline, 0, "Apply widget");
        // Apply widget starts the system widget picker for a result. The first bundle of its
        // custom extras names "search_widget".
        Intent picker = shadowOf(offline).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, picker.getAction());
        Bundle custom = picker.<Bundle>getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS).get(0);
        assertEquals("search_widget", custom.getString("custom_widget"));

        // The result simulates picking the custom entry: it returns that bundle along with the
        // widget id the picker was started with. The current home screen page must then hold
        // exactly one view, the search widget.
        Intent picked = new Intent().putExtras(custom)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, picker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shadowOf(offline).receiveResult(picker, Activity.RESULT_OK, picked);
        Hosts.waitUntil(() -> true);
        ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreenIndex());
        assertEquals(1, screen.getChildCount());
        assertEquals(R.id.widget_search, screen.getChildAt(0).getId());
    }

    @Test
    public void runningDownloadShowsItsProgressRowAndCancelRemovesIt() throws Exception {
        // The list is opened before the download starts, so the running download must appear as a
        // new row while the list is open.
        OfflineLibListActivity offline = openOffline(1);
        OnlineItem item = new OnlineItem();
        item.id = 3;
        item.name = "Sunset";
        item.fileName = "Sunset.apk";
        item.downloadUrl = "http://store.example/files/sunset.apk";
        item.iconUrl = "http://store.example/files/icon_sunset.png";
        item.md5 = "0123456789abcdef0123456789abcdef";
        item.status = OnlineItem.STATUS_ONLINE;
        Robolectric.buildService(DownloadService.class).create().get()
                .startNewDownload(item, ConsoleUtils.getThemeFilePath());
        // Pumps the main looper for up to 500 rounds until a second row exists with a non-negative
        // status, which means progress is being shown.
        for (int i = 0; i < 500 && (offline.getListAdapter().getCount() < 2
                || ((Item) offline.getListAdapter().getItem(1)).status < 0); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Item row = (Item) offline.getListAdapter().getItem(1);
        assertEquals("Sunset", row.name);
        assertTrue(row.status >= 0 && row.status < 100);

        ListView list = offline.getListView();
        // Measuring and laying out at 480 by 800 creates the row views, so the long press in
        // chooseFromContextMenu can find child 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Cancelling shows the cancel toast and removes the progress row, leaving only the default
        // theme. No archive is left on disk.
        chooseFromContextMenu(offline, 1, "Cancel");
        Hosts.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("[aHome default/-4]", rows(offline).toString());
        assertFalse(new File(ConsoleUtils.getThemeFilePath(), "Sunset.apk").exists());
    }
}
