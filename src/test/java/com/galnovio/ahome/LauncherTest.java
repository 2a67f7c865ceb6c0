/*
 * Robolectric tests that build Launcher through its full lifecycle and check what a user sees.
 * They cover the screen count and dock icons taken from PrefManager, the drawer toggled by the
 * middle dock icon, a dock action chosen by long press and kept across restarts, the screen
 * preview popup, and a theme applied on resume. setUp calls clearInstance before fetching the
 * PrefManager, so each test starts from the preferences it sets itself. Icons are compared through
 * the resource id each ImageView's drawable was created from.
 */
package com.galnovio.ahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.views.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Values set on it before buildActivity are what the activity's onCreate and onResume read.
     */
    private PrefManager mPrefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager.getInstance(context).clearInstance();
        mPrefs = PrefManager.getInstance(context);
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the view's current drawable
     * was created from; the view must be an ImageView with a drawable.
     */
    private static int iconRes(Launcher launcher, int viewId) {
        ImageView view = (ImageView) launcher.findViewById(viewId);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeScreenShowsStoredScreensAndDockAndTogglesTheDrawer() {
        // Set before the build so onCreate reads 5; setup() drives the activity through create,
        // start and resume.
        mPrefs.setScreenCount(5);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        Workspace workspace = launcher.getWorkspace();
        assertEquals(5, workspace.getScreenCount());
        // Expects 2 as the stored main screen; it lies within the five screens, so snapToScreen
        // keeps it.
        assertEquals(2, workspace.getCurrentScreenIndex());
        assertEquals(R.drawable.fast_btn_dial, iconRes(launcher, R.id.imageview_dock_left));
        assertEquals(R.drawable.fast_btn_all_apps, iconRes(launcher, R.id.imageview_dock_middle));
        assertEquals(R.drawable.fast_btn_gmail, iconRes(launcher, R.id.imageview_dock_right));

        // Tapping the middle dock icon opens the drawer, and the first open fills the grid from
        // the package query.
        launcher.findViewById(R.id.imageview_dock_middle).performClick();
        assertFalse(launcher.isDrawerDown());
        GridView apps = (GridView) launcher.findViewById(R.id.all_app_grid_view);
        assertTrue(apps.getAdapter().getCount() > 0);
        assertEquals(R.drawable.fast_btn_home, iconRes(launcher, R.id.imageview_dock_middle));
        launcher.findViewById(R.id.imageview_dock_middle).performClick();
        assertTrue(launcher.isDrawerDown());

        // Reopens the drawer and taps the first app; the item click must both start an intent with
        // the launcher category and close the drawer.
        launcher.findViewById(R.id.imageview_dock_middle).performClick();
        apps.performItemClick(null, 0, 0);
        assertEquals(Intent.CATEGORY_LAUNCHER,
                shadowOf(launcher).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(launcher.isDrawerDown());
        assertEquals(R.drawable.fast_btn_all_apps, iconRes(launcher, R.id.imageview_dock_middle));
    }

    @Test
    public void pickedDockActionIsSavedAndShownAfterARestart() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A long press on the left dock icon opens the action chooser, whose list holds ten
        // entries.
        launcher.findViewById(R.id.imageview_dock_left).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(10, dialog.getListView().getAdapter().getCount());

        // Picks item 1, then drains the main looper so posted UI updates run before the icon is
        // read.
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.fast_btn_sms, iconRes(launcher, R.id.imageview_dock_left));
        // After a pick, the long-press hint is expected to be hidden.
        assertEquals(View.GONE, launcher.findViewById(R.id.dock_long_click_hits).getVisibility());

        // A second activity built from the same preferences must show the saved choice, which
        // shows it was persisted rather than held only by the first activity.
        Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(R.drawable.fast_btn_sms, iconRes(restarted, R.id.imageview_dock_left));
    }

    @Test
    public void previewShowsEveryScreenAndATapSnapsToIt() {
        mPrefs.setScreenCount(4);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(launcher.isDrawerDown());

        // Long-pressing the middle icon shows a popup whose scroll view has one child holding one
        // thumbnail per screen: four here.
        launcher.findViewById(R.id.imageview_dock_middle).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ViewGroup thumbnails = (ViewGroup) ((HorizontalScrollView) popup.getContentView()).getChildAt(0);
        assertEquals(4, thumbnails.getChildCount());

        // Tapping the fourth thumbnail snaps the workspace to index 3.
        thumbnails.getChildAt(3).performClick();
        assertEquals(3, launcher.getWorkspace().getCurrentScreenIndex());
    }

    @Test
    public void storedThemeIsAppliedToTheDockBarOnResume() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        View dockItems = launcher.findViewById(R.id.newdockbar_item_list);
        // Cleared so that a non-null background afterwards can only come from the theme applied on
        // resume.
        dockItems.setBackground(null);

        // Stores theme 2 of this package and sets the reload flag; pausing and resuming then runs
        // the reload branch in onResume.
        mPrefs.setTheme(2, launcher.getPackageName());
        mPrefs.setShouldReloadTheme(true);
        controller.pause().resume();
        // Polls up to 100 times, 20 ms apart (about 2 seconds in all), draining the looper each
        // time, because the background may be set by posted work rather than during the resume
        // call itself.
        for (int i = 0; i < 100 && dockItems.getBackground() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(dockItems.getBackground());
        // The flag must be cleared, so the theme is not applied again on every later resume.
        assertFalse(mPrefs.isShouldReloadTheme());
    }
}
