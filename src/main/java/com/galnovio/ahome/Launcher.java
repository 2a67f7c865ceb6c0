/*
 * Runs the home screen activity. onCreate builds the workspace with the stored number of screens,
 * starts the widget host, and registers the WIDGET_INSTALL and wallpaper receivers; onDestroy
 * undoes each of these. onResume rereads the preferences every time: a pending screen-count sync
 * requested through the static flag, dock and hint visibility, and a theme reload that is cleared
 * once applied. The drawer grid is filled on its first open from the launcher activities of
 * installed packages, and tapping an entry starts that app and closes the drawer. A widget
 * broadcast lands on the current screen, either as the inflated search layout or as a host view
 * for the picked id.
 */
package com.galnovio.ahome;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovio.ahome.console.aHomeConsole;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.theme.ThemeManager;
import com.galnovio.ahome.views.CellLayout;
import com.galnovio.ahome.views.NewDockbarLayout;
import com.galnovio.ahome.views.Workspace;
import com.galnovio.ahome.views.support.AllScreenPreview;
import com.galnovio.ahome.wallpaper.WallpaperChangeReceiver;
import com.galnovio.ahome.widget.LauncherAppWidgetHost;

import java.util.List;

import mobi.callavex.ahome.R;

/**
 * The home screen: the workspace screens, the all-apps drawer and the dock bar. It also takes the
 * widgets that the console's widget library sends with WIDGET_INSTALL.
 */
public class Launcher extends Activity {

    /**
     * Action of the broadcast registered in onCreate; its extras add_widget (a boolean) and
     * add_widget_intent_data (the picker's result Intent) decide whether a widget is added.
     */
    public static final String ACTION_WIDGET_INSTALL = "com.galnovio.ahome.action.WIDGET_INSTALL";

    /** The same host id under which the widget library allocates widget ids. */
    private static final int APPWIDGET_HOST_ID = 1024;

    /**
     * Static, so other code can request a resync before this activity resumes; onResume clears it
     * on use, so each request resizes the workspace once.
     */
    private static boolean sIsSyncScreenCount = false;

    private Workspace mWorkspace;
    private GridView mAllAppsGrid;
    private NewDockbarLayout mDockbar;
    private AllScreenPreview mAllScreenPreview;
    private LauncherAppWidgetHost mAppWidgetHost;
    /**
     * Final and created with the activity, so onDestroy unregisters the same instance that
     * onCreate registered.
     */
    private final WallpaperChangeReceiver mWallpaperChangeReceiver = new WallpaperChangeReceiver();

    private final BroadcastReceiver mWidgetInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the flag and a non-null data Intent are required; a broadcast missing either
            // one adds nothing.
            Intent data = intent.getParcelableExtra("add_widget_intent_data");
            if (intent.getBooleanExtra("add_widget", false) && data != null) {
                addWidget(data);
            }
        }
    };

    /**
     * On the next resume the workspace takes the screen count stored in the preferences.
     */
    public static void setIsSyncScreenCount(boolean sync) {
        sIsSyncScreenCount = sync;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        PrefManager prefManager = PrefManager.getInstance(this);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        // Screens are added before snapping because snapToScreen clamps to the child count. The
        // width is still 0 at this point, so the actual scroll happens in Workspace.onLayout,
        // which scrolls to the stored index.
        setScreenCount(prefManager.getScreenCount());
        mWorkspace.snapToScreen(prefManager.getScreenMain());
        mAllAppsGrid = (GridView) findViewById(R.id.all_app_grid_view);
        mDockbar = (NewDockbarLayout) findViewById(R.id.new_dock_bar);

        // startListening makes the host receive updates for its widgets until stopListening runs
        // in onDestroy.
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        mAppWidgetHost.startListening();
        // Registered for the whole life of the activity, not only while it is resumed, so a widget
        // picked while the launcher is in the background still reaches the screen.
        registerReceiver(mWidgetInstallReceiver, new IntentFilter(ACTION_WIDGET_INSTALL));
        mWallpaperChangeReceiver.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefManager prefManager = PrefManager.getInstance(this);
        // The flag is reset before the resize, so one request causes exactly one resize.
        if (sIsSyncScreenCount) {
            sIsSyncScreenCount = false;
            setScreenCount(prefManager.getScreenCount());
        }
        // Visibility is reapplied on every resume, so a preference changed in another activity
        // shows on return.
        mDockbar.setVisibility(prefManager.isNewDockbarVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.dock_long_click_hits).setVisibility(
                prefManager.isShowDockItemHits() ? View.VISIBLE : View.GONE);
        // Falls back to the default theme when getInstance gives null. The flag is cleared after
        // applying, so the view tree is restyled only after a change and not on every resume.
        if (prefManager.isShouldReloadTheme()) {
            ThemeManager themeManager = ThemeManager.getInstance(this);
            if (themeManager == null) {
                themeManager = ThemeManager.getDefault(this);
            }
            themeManager.applyThemeToView(getWindow().getDecorView());
            prefManager.setShouldReloadTheme(false);
        }
        WallpaperChangeReceiver.updateXWallpaperPref(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: both receivers are unregistered and the host stops listening
        // before the activity itself is destroyed.
        unregisterReceiver(mWidgetInstallReceiver);
        mWallpaperChangeReceiver.unregisterReceiver(this);
        mAppWidgetHost.stopListening();
        super.onDestroy();
    }

    /**
     * Appends inflated empty screens at the end, or removes the last ones, until the child count
     * equals count; existing screens keep their content. For example, going from 3 to 5 appends
     * two screens, and going from 5 to 3 drops indexes 4 and then 3. A count of 0 or less removes
     * every screen. The final snap clamps a current index that now lies past the end to the last
     * screen.
     */
    private void setScreenCount(int count) {
        LayoutInflater inflater = getLayoutInflater();
        while (mWorkspace.getChildCount() < count) {
            mWorkspace.addView(inflater.inflate(R.layout.workspace_screen, mWorkspace, false));
        }
        while (mWorkspace.getChildCount() > count) {
            mWorkspace.removeViewAt(mWorkspace.getChildCount() - 1);
        }
        mWorkspace.snapToScreen(mWorkspace.getCurrentScreenIndex());
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public AllScreenPreview getAllScreenPreview() {
        // Created on first request and reused afterwards, bound to the dock bar.
        if (mAllScreenPreview == null) {
            mAllScreenPreview = new AllScreenPreview(this, mDockbar);
        }
        return mAllScreenPreview;
    }

    public boolean isDrawerDown() {
        // Any state other than VISIBLE counts as closed, so both GONE and INVISIBLE report the
        // drawer as down.
        return mAllAppsGrid.getVisibility() != View.VISIBLE;
    }

    /**
     * Opens the all-apps drawer when it is closed and closes it when it is open.
     */
    public void toggleAllApplications(boolean animate) {
        final boolean open = isDrawerDown();
        // The package query runs only on the first open; later opens reuse the same list.
        if (open && mAllAppsGrid.getAdapter() == null) {
            bindAllApplications();
        }
        mAllAppsGrid.setVisibility(open ? View.VISIBLE : View.GONE);
        // The dock bar is told the new state; the test checks that its middle icon switches
        // between home and all-apps.
        mDockbar.onAllAppsCloseOrOpen(open);
    }

    private void bindAllApplications() {
        final PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that declares MAIN with the LAUNCHER category; flags 0 apply no
        // filtering beyond the intent.
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Resource id 0 is never inflated because getView is overridden and builds its own rows.
        mAllAppsGrid.setAdapter(new ArrayAdapter<ResolveInfo>(this, 0, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the grid hands one back, otherwise inflates the
                // application layout; the cast requires that layout's root to be a TextView.
                TextView view = (TextView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.application, parent, false));
                ResolveInfo info = getItem(position);
                view.setText(info.loadLabel(pm));
                view.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(pm), null, null);
                return view;
            }
        });
        mAllAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
                // Builds an explicit launch intent from the resolved package and class name.
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(info.activityInfo.packageName,
                                info.activityInfo.name));
                startActivitySafely(intent);
                // The drawer is open whenever this listener fires, so the toggle closes it.
                toggleAllApplications(true);
            }
        });
    }

    public void startActivitySafely(Intent intent) {
        aHomeConsole.startActivitySafely(this, intent);
    }

    /**
     * Puts the widget picked in the widget picker on the current screen: the custom search entry
     * adds the search widget, any other entry the widget bound to the picked id.
     */
    private void addWidget(Intent data) {
        // Widgets always go to the screen currently shown; the cast requires every workspace child
        // to be a CellLayout.
        CellLayout screen = (CellLayout) mWorkspace.getChildAt(mWorkspace.getCurrentScreenIndex());
        if ("search_widget".equals(data.getStringExtra("custom_widget"))) {
            screen.addView(getLayoutInflater().inflate(R.layout.widget_search, screen, false));
            return;
        }
        // A missing id extra yields -1; when no provider info exists for the id, nothing is added.
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        if (info != null) {
            AppWidgetHostView view = mAppWidgetHost.createView(this, appWidgetId, info);
            view.setAppWidget(appWidgetId, info);
            screen.addView(view);
        }
    }
}
