/*
 * Lists the themes or widget providers available on the device and lets the user install,
 * uninstall, apply or delete them, or cancel their downloads. On each resume a background loader
 * clears the adapter and refills it one item at a time. For themes it adds the built-in default
 * item and then the installed theme packages; otherwise it adds the installed widget providers. It
 * then adds any .apk archives in the local library directory whose package is not installed. The
 * activity also binds to a download service and registers a progress listener. That listener adds
 * a row for a running download, writes its percent into the row's status, and marks the row
 * downloaded or removes it when the download ends. onPause removes the listener and unbinds the
 * service.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.console.support.Item;
import com.galnovio.ahome.console.support.OfflineItem;
import com.galnovio.ahome.console.support.OnlineItem;
import com.galnovio.ahome.console.support.ThemeResName;
import com.galnovio.ahome.console.view.NetImageView;
import com.galnovio.ahome.console.view.OfflineItemStatus;
import com.galnovio.ahome.core.GalnoVioActionConstants;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.theme.support.ThemeType;
import com.galnovio.ahome.utils.AndroidSystemUtils;
import com.galnovio.ahome.utils.ResourcesUtils;
import com.galnovio.ahome.utils.http.AsyncHttpFileDownloader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import mobi.callavex.ahome.R;

/**
 * The menu and click handlers offer different actions depending on each item's status and on
 * whether the list shows themes or widgets.
 */
public class OfflineLibListActivity extends ListActivity {

    /**
     * Tag for the Log.e calls in the progress listener.
     */
    private static final String LOG_TAG = OfflineLibListActivity.class.getSimpleName();
    private static final boolean LOGD = false;

    private OfflineLibListAdapter mAdapter;
    /**
     * Only one loader is kept. onResume starts a new one only when there is none or the last one
     * has finished, and delete cancels any running one before starting another.
     */
    private OfflineItemsLoader mOfflineItemsLoader;
    private TextView mEmptyTextView;
    private ProgressBar mEmptyProgressBar;
    /**
     * Set in onServiceConnected. onPause checks it for null before removing the listener.
     */
    private DownloadService mDownloadService;
    /**
     * A single listener object for the activity's lifetime, so the same instance is added on
     * connect and removed on pause or disconnect.
     */
    private MyProgressNotifiable mProgressNotifiable = new MyProgressNotifiable();


    /**
     * Context menu item ids. All are added in group 1, and onContextItemSelected dispatches on
     * them.
     */
    private static final int CONTEXT_MENU_ID_INSTALL = 2;
    private static final int CONTEXT_MENU_ID_UNINSTALL = 3;
    private static final int CONTEXT_MENU_ID_DELETE = 4;
    private static final int CONTEXT_MENU_ID_APPLY = 5;
    private static final int CONTEXT_MENU_ID_CACELL_DOWNLOAD = 6;

    /**
     * Read once from the launch intent. It selects what doInBackground lists and is passed on to
     * the detail screen.
     */
    private int mQueryType;
    /**
     * Directory scanned for archives, also passed on to the detail screen. Install and delete join
     * it with an item's bare fileName.
     */
    private String mLocalLibDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_list);

        // 清除PrefManager的缓存
        PrefManager.getInstance(this).clearInstance();

        // Empty-view widgets: the loader shows the loading text and spinner while it runs, then
        // switches to the no-data text.
        mEmptyTextView = (TextView) findViewById(R.id.console_lib_list_load_textview);
        mEmptyProgressBar = (ProgressBar) findViewById(R.id.console_lib_list_load_progressbar);

        // Themes are listed for the theme type; any other value lists widget providers.
        mQueryType = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME);
        mLocalLibDir = getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR);

        // Initial capacity of 20. This list backs the adapter, so adapter changes act on it.
        ArrayList<Item> list = new ArrayList<Item>(20);
        mAdapter = new OfflineLibListAdapter(this, list);
        // With notify-on-change on, add, remove and clear refresh the ListView straight away.
        // updateItemByNotifyId still calls notifyDataSetChanged itself, because it changes a field
        // in place.
        mAdapter.setNotifyOnChange(true);
        setListAdapter(mAdapter);

        // Long-pressing a row calls onCreateContextMenu below.
        getListView().setOnCreateContextMenuListener(this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because the menu is registered only on this activity's ListView, whose
        // menu info carries the row position.
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;

        Item item = mAdapter.getItem(acmi.position);

        // The default theme is checked by id before its status, so it only ever offers apply, even
        // while it is in use.
        if (item.id == LibItemDetailActivity.DEFAULT_THEME_ID) {
            menu.add(1, CONTEXT_MENU_ID_APPLY, Menu.NONE, R.string.apply_theme);

        }else if (item.status == Item.STATUS_DOWNLOADED) {
            menu.add(1, CONTEXT_MENU_ID_INSTALL, Menu.NONE, R.string.install);
            menu.add(1, CONTEXT_MENU_ID_DELETE, Menu.NONE, R.string.delete);

        } else if (item.status == Item.STATUS_INSTALLED) {
            menu.add(1, CONTEXT_MENU_ID_UNINSTALL, Menu.NONE, R.string.uninstall);
            // Re-reads the launch extra with the same theme default as onCreate, so it agrees with
            // mQueryType.
            if (getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                menu.add(1, CONTEXT_MENU_ID_APPLY, Menu.NONE, R.string.apply_theme);
            } else {
                menu.add(1, CONTEXT_MENU_ID_APPLY, Menu.NONE, R.string.apply_widget);
            }

        } else if (item.status == Item.STATUS_USED) {
            // An item already in use offers only uninstall; there is nothing to apply.
            menu.add(1, CONTEXT_MENU_ID_UNINSTALL, Menu.NONE, R.string.uninstall);

        } else if (item.status == Item.STATUS_DOWNLOADING || (item.status >= 0 && item.status <= 100)) {
            // A running download keeps its percent (0..100) in status.
            menu.add(1, CONTEXT_MENU_ID_CACELL_DOWNLOAD, Menu.NONE, R.string.cancel);

        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = false;
        // The row position comes from the same menu info that built the menu, so item is the one
        // the menu was shown for.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
        Item item = mAdapter.getItem(acmi.position);

        if (menuItem.getItemId() == CONTEXT_MENU_ID_INSTALL) {

            // Install starts two activities in turn: the detail screen first, then the system
            // package installer on top of it.
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, mLocalLibDir);
            aHomeConsole.startActivitySafely(this, intent);

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            intent.setDataAndType(
                    Uri.fromFile(new File(mLocalLibDir + item.fileName)),
                    "application/vnd.android.package-archive"
                    );
            aHomeConsole.startActivitySafely(this, intent);
            
            handled = true;

        } else if (menuItem.getItemId() == CONTEXT_MENU_ID_DELETE) {

            // The path is built by plain concatenation, so mLocalLibDir must end with a separator.
            // Only downloaded items offer delete, and those items have a fileName.
            File f = new File(mLocalLibDir + item.fileName);
            if (f.exists()) {
                if (f.delete()) {
                    // The list is reloaded only if the file was really removed. A load still
                    // running is cancelled, so only the new one fills the list.
                    if (mOfflineItemsLoader != null) mOfflineItemsLoader.cancel(false);
                    mOfflineItemsLoader = new OfflineItemsLoader(this);
                    mOfflineItemsLoader.execute();
                }
            }

            handled = true;
        }  else if (menuItem.getItemId() == CONTEXT_MENU_ID_APPLY) {
            // The default here is -1, not the theme type, so without the extra neither branch runs.
            int libType = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
            if (libType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                LibItemDetailActivity.allpyTheme(this, item);
            } else if (libType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_WIDGET) {
                LibItemDetailActivity.allpyWidget(this);
            }
            handled = true;

        } else if (menuItem.getItemId() == CONTEXT_MENU_ID_UNINSTALL) {
            // Builds a package: URI from the item's package name; ACTION_DELETE asks the system to
            // uninstall that package.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.packageName));
            aHomeConsole.startActivitySafely(this, intent);
            handled = true;

        } else if (menuItem.getItemId() == CONTEXT_MENU_ID_CACELL_DOWNLOAD) {
            // For a downloading row, item.id is the notify id that the progress listener assigned
            // when it added the row.
            mDownloadService.cancelDownload(item.id);
            handled = true;

        } else {
            // Returning false for unknown ids lets normal menu processing go on.
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a widget pick is forwarded; the returned data is passed on unchanged in the
        // broadcast.
        if (resultCode == Activity.RESULT_OK && requestCode == LibItemDetailActivity.REQUEST_CREATE_SEARCH_WIDGET) {

            // Add widget to desktop here.
            Intent intent = new Intent("com.galnovio.ahome.action.WIDGET_INSTALL")
            .putExtra("add_widget", true)
            .putExtra("add_widget_intent_data", data);
            // The broadcast carries add_widget=true plus the picker's result intent under
            // add_widget_intent_data.
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up themes or widgets installed or removed while the
        // activity was hidden. A load that is still running is left to finish rather than
        // restarted.
        super.onResume();
        if (mOfflineItemsLoader != null) {
            if (mOfflineItemsLoader.getStatus() == AsyncTask.Status.FINISHED) {
                mOfflineItemsLoader = new OfflineItemsLoader(OfflineLibListActivity.this);
                mOfflineItemsLoader.execute();
            }
        } else {
            mOfflineItemsLoader = new OfflineItemsLoader(OfflineLibListActivity.this);
            mOfflineItemsLoader.execute();
        }

        // start service...
        Intent intent = new Intent(this, DownloadService.class);
        Context context = getApplicationContext();
        // Binds through the application context, and onPause unbinds through the same context. The
        // listener is attached only later, when onServiceConnected runs.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // The listener is removed before unbinding, so progress callbacks stop updating the list
        // while the activity is paused.
        if (mDownloadService != null) mDownloadService.removeProgressNotifiable(mProgressNotifiable);
        Context context = getApplicationContext();
        context.unbindService(mServiceConnection);
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Item item = mAdapter.getItem(position);
        if (item.status == Item.STATUS_DOWNLOADED) {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, mLocalLibDir);
            aHomeConsole.startActivitySafely(this, intent);
            
            // install it!!
            intent = new Intent(Intent.ACTION_VIEW);
            File f;
            // The archive path depends on the list type: theme files for themes, widget files
            // otherwise.
            if (getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                // Unlike the menu's install action, this path comes from ConsoleUtils and not from
                // mLocalLibDir plus fileName.
                f = new File(ConsoleUtils.getThemeFileName(item));
            } else {
                f = new File(ConsoleUtils.getWidgetFileName(item));
            }

            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            aHomeConsole.startActivitySafely(this, intent);
            
        }else {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, mLocalLibDir);
            aHomeConsole.startActivitySafely(this, intent);
        }
    }

    /**
     * Binds Items to rows and recycles row views. Offline items show a loaded drawable; online
     * items load their icon from a URL.
     */
    private class OfflineLibListAdapter extends ArrayAdapter<Item>{

        private LayoutInflater mLayoutInflater;

        public OfflineLibListAdapter(Context context, ArrayList<Item> list) {
            // Resource id 0 is passed because getView inflates its own row layout instead of using
            // ArrayAdapter's default.
            super(context, 0, list);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a fresh row is inflated, with attachToRoot
            // false because the ListView adds it itself.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_offline_lib_item, parent, false);
            }

            final Item item = mAdapter.getItem(position);

            NetImageView itemIconView = (NetImageView) convertView.findViewById(R.id.offline_item_icon);
            // Any item that is not an OfflineItem is treated as an OnlineItem. The downloading
            // rows added by the progress listener are OnlineItems.
            if (item instanceof OfflineItem) {
                OfflineItem offlineItem = (OfflineItem) item;
                if (offlineItem.icon != null) {
                    itemIconView.setImageDrawable(offlineItem.icon);
                }
            } else {
                OnlineItem onlineItem = (OnlineItem)item;
                itemIconView.setImageUrl(onlineItem.iconUrl);
            }

            TextView itemNameTextView = (TextView) convertView.findViewById(R.id.offline_item_name);
            itemNameTextView.setText(item.name);

            TextView itemAuthorTextView = (TextView) convertView.findViewById(R.id.offline_item_author);
            itemAuthorTextView.setText(item.author);

            OfflineItemStatus statusImageView = (OfflineItemStatus) convertView.findViewById(R.id.offline_item_status);
            // Status may be a named state or a download percent from 0 to 100. The notify id lets
            // the status view tell which row it belongs to.
            statusImageView.setItemStatus(item.status);
            statusImageView.setNotfyId(item.id);

            // The row's tag holds its item, so code with only the row view can reach it.
            convertView.setTag(item);

            return convertView;
        }
    }

    /**
     * Items are sent as progress values, so each row appears on the UI thread as soon as it is
     * built, while scanning continues in the background.
     */
    private class OfflineItemsLoader extends AsyncTask<Void, OfflineItem, Boolean> {

        /**
         * Taken from the constructor's context and used by the file filter's isFileInstalled
         * check; doInBackground uses the activity's own package manager.
         */
        PackageManager mPackageManager;

        OfflineItemsLoader(Context context) {
            mPackageManager = context.getPackageManager();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work. Clearing here keeps a
            // reload from duplicating rows.
            mEmptyTextView.setText(R.string.loading);
            mEmptyProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Locks on the activity, as onProgressUpdate does, so clearing and adding never
            // interleave.
            synchronized (OfflineLibListActivity.this) {
                mAdapter.clear();
            }
        }

        /**
         * Reads the package name from the archive file, then asks the package manager for it. The
         * answer is true only when that package is installed; a NameNotFoundException from either
         * step gives false.
         */
        private boolean isFileInstalled(PackageManager pkgMgr, String filename) {
            boolean useThemePackage = false;

            try {
                PackageInfo pkgPackageInfo = ResourcesUtils.getPackageInfo(pkgMgr, filename);
                pkgMgr.getPackageInfo(pkgPackageInfo.packageName, 0);
                useThemePackage = true;
            } catch (PackageManager.NameNotFoundException e) {
                useThemePackage = false;
            }
            return useThemePackage;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;

            try {
                PackageManager pkgMgr = getPackageManager();

                // query installed themes.
                if (mQueryType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                    // The default item is published first, so it heads the theme list after
                    // onPreExecute cleared it.
                    sendProgress(makeOfflineDefaultItem());
                    Intent intent = new Intent(GalnoVioActionConstants.ACTION_AHOME_THEME);
                    // Theme packages are found as activities that handle the theme action.
                    List<ResolveInfo> list = pkgMgr.queryIntentActivities(intent, 0);
                    for (int i=0, count=list.size(); i<count; i++) {
                        ResolveInfo resolveInfo = list.get(i);
                        OfflineItem offlineItem = makeOfflineItemFromResolveInfo(resolveInfo, pkgMgr);
                        sendProgress(offlineItem);
                    }
                } else {
                    // Widget mode lists every widget provider installed on the device.
                    AppWidgetManager m = AppWidgetManager.getInstance(OfflineLibListActivity.this);
                    List<AppWidgetProviderInfo> list = m.getInstalledProviders();
                    for (int i=0, count=list.size(); i<count; i++) {
                        AppWidgetProviderInfo appWidget = list.get(i);
                        OfflineItem appWidgetProvider = makeOfflineItemFromAppWidgetProviderInfo(appWidget, pkgMgr);
                        sendProgress(appWidgetProvider);
                    }
                }


                // Local archives are scanned only when external storage is present; without it,
                // only installed items are shown.
                if (AndroidSystemUtils.HasExternalStorage()) {
                    // append offline themes.
                    File dir = new File(mLocalLibDir);
                    if (dir.exists()) {
                        // Keeps only files with an .apk extension, in any case, whose package is
                        // not installed. Example: "Theme.APK" has its last dot at index 5, giving
                        // ".APK", which matches. "readme" has no dot and is rejected.
                        File[] files = dir.listFiles(new FileFilter() {
                            public boolean accept(File file) {
                                String filename = file.getName();
                                int dot = filename.lastIndexOf('.');
                                if (dot < 0) {
                                    return false;
                                }
                                String extension = filename.substring(dot);
                                return ".apk".equalsIgnoreCase(extension) && !isFileInstalled(mPackageManager, file.getPath());
                            }
                        });

                        for (File f : files) {
                            OfflineItem offlineItem = makeOfflineItemFromFile(f, pkgMgr);
                            sendProgress(offlineItem);
                        }
                    }
                }

            } catch (Exception e) {
                success = false;
            }

            return Boolean.valueOf(success);
        }

        @Override
        protected void onProgressUpdate(OfflineItem... values) {
            super.onProgressUpdate(values);
            // A cancelled loader drops its pending rows, so a load replaced after a delete cannot
            // mix its rows into the new load's list.
            if (isCancelled()) return;

            synchronized (OfflineLibListActivity.this) {
                for (int i = 0; i < values.length; i++) {
                    mAdapter.add(values[i]);
                }
            }

        }

        /**
         * Public wrapper around the protected publishProgress.
         */
        public void sendProgress(OfflineItem... values) {
            publishProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Both outcomes show the no-data text and hide the spinner.
            if (success) {
                mEmptyTextView.setText(R.string.lib_list_no_data);
                mEmptyProgressBar.setVisibility(View.GONE);
            } else {
                mEmptyTextView.setText(R.string.lib_list_no_data);
                mEmptyProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a row from an archive that is not installed. Icon, description, author and label are
     * read from the archive path, and a missing description or author falls back to a placeholder
     * string.
     */
    private OfflineItem makeOfflineItemFromFile(File fileApk, PackageManager pkgMgr) {
        OfflineItem item = new OfflineItem();
        String filename = fileApk.getPath();

        item.id = 0;
        item.icon = ResourcesUtils.getApplicationIcon(pkgMgr, filename);

        item.description = ResourcesUtils.getString(pkgMgr, filename, ThemeResName.DESCRIPTION);
        if (item.description == null) item.description = getString(R.string.no_description);
        item.author = ResourcesUtils.getString(pkgMgr, filename, ThemeResName.AUTHOR);
        if (item.author == null) item.author = getString(R.string.no_author);

        item.name = ResourcesUtils.getApplicationLabel(pkgMgr, filename);
        // A local archive that is not installed is always downloaded.
        item.status = Item.STATUS_DOWNLOADED;

        try {
            // If the package info cannot be read from the archive, packageName stays null, and
            // uninstall would then get the URI "package:null".
            PackageInfo pkgInfo = ResourcesUtils.getPackageInfo(pkgMgr, filename);
            item.packageName = pkgInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            item.packageName = null;
        }
        // Only the bare file name is stored; install and delete join it to mLocalLibDir.
        item.fileName = fileApk.getName();

        return item;
    }

    /**
     * Builds the row for the theme built into this app. Its package name is this app's own, and it
     * counts as in use when isUsingThemePackage says so.
     */
    private OfflineItem makeOfflineDefaultItem() {
        OfflineItem defaultItem = new OfflineItem();
        defaultItem.id = LibItemDetailActivity.DEFAULT_THEME_ID;
        defaultItem.icon = getResources().getDrawable(R.drawable.default_item_icon);
        defaultItem.description = getString(R.string.default_description);
        defaultItem.author = getString(R.string.default_author);
        defaultItem.name = getString(R.string.default_name);
        defaultItem.packageName = getPackageName();
        if (isUsingThemePackage(defaultItem.packageName)) {
            defaultItem.status = Item.STATUS_USED;
        } else {
            defaultItem.status = Item.STATUS_INSTALLED;
        }
        // There is no archive behind the default theme, so fileName is null and it never offers
        // install or delete.
        defaultItem.fileName = null;
        defaultItem.type = 2;
        return defaultItem;
    }

    /**
     * Builds a row for an installed theme package, with its details read by package name and its
     * type from ThemeType.
     */
    private OfflineItem makeOfflineItemFromResolveInfo(ResolveInfo resolveInfo, PackageManager pkgMgr) {
        OfflineItem item = new OfflineItem();
        String packageName = resolveInfo.activityInfo.packageName;

        item.id = 0;
        item.icon = ResourcesUtils.getApplicationIcon(pkgMgr, packageName);

        item.description = ResourcesUtils.getString(pkgMgr, packageName, ThemeResName.DESCRIPTION);
        if (item.description == null) item.description = getString(R.string.no_description);
        item.author = ResourcesUtils.getString(pkgMgr, packageName, ThemeResName.AUTHOR);
        if (item.author == null) item.author = getString(R.string.no_author);

        item.name = ResourcesUtils.getApplicationLabel(pkgMgr, packageName);
        item.packageName = packageName;
        item.type = ThemeType.getThemeType(pkgMgr, item.packageName);
        // The stored theme package decides whether this theme shows as used (uninstall only) or
        // installed (uninstall and apply).
        if (isUsingThemePackage(item.packageName)) {
            item.status = Item.STATUS_USED;
        } else {
            item.status = Item.STATUS_INSTALLED;
        }
        item.fileName = null;

        return item;
    }

    /**
     * Builds a row for a widget provider. The icon comes from the provider package's own
     * resources.
     */
    private OfflineItem makeOfflineItemFromAppWidgetProviderInfo(AppWidgetProviderInfo appWidget, PackageManager pkgMgr) {
       OfflineItem item = new OfflineItem();
        String packageName = appWidget.provider.getPackageName();

        item.id = 0;
        // A missing package or icon resource leaves the row with no icon and does not fail the
        // load.
        try {
            Resources resources = pkgMgr.getResourcesForApplication(packageName);
            item.icon = resources.getDrawable(appWidget.icon);
        } catch (PackageManager.NameNotFoundException e) {
            item.icon = null;
        } catch (Resources.NotFoundException e) {
            item.icon = null;
        }

        item.description = ResourcesUtils.getString(pkgMgr, packageName, ThemeResName.DESCRIPTION);
        if (item.description == null) item.description = getString(R.string.no_description);
        item.author = ResourcesUtils.getString(pkgMgr, packageName, ThemeResName.AUTHOR);
        if (item.author == null) item.author = getString(R.string.no_author);

        // The displayed author for widgets is the empty string; this replaces the value looked up
        // just above.
        item.author = "";
        item.name = appWidget.label;
        item.packageName = packageName;
        // Widget providers are always installed, so they offer uninstall and apply widget.
        item.status = Item.STATUS_INSTALLED;
        item.fileName = null;
        item.type = -1;
        return item;
    }

    /**
     * Linear scan that returns the first item with the given id, or null. Loader items have id 0
     * apart from the default theme, so an id of 0 would match the first of them.
     */
    private Item findItemByNotifyId(int notifyId) {
        OfflineLibListAdapter adapter = mAdapter;
        Item item;
        for (int index = 0, count = adapter.getCount(); index < count; index++) {
            item = adapter.getItem(index);
            if (item.id == notifyId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Removes items whose id matches and returns whether any did.
     */
    private boolean removeItemByNotifyId(int notifyId) {
        boolean completed = false;
        OfflineLibListAdapter adapter = mAdapter;
        for (int index = 0; index < adapter.getCount(); index++) {
            Item item = adapter.getItem(index);
            if (item.id == notifyId) {
                adapter.remove(item);
                completed = true;
            }
        }
        return completed;
    }

    /**
     * Always returns true.
     */
    private boolean addItemToListView(Item item) {
        mAdapter.add(item);
        return true;
    }

    /**
     * Changes the status in place, so notifyDataSetChanged is needed for the row to redraw.
     * Returns false when no row has that id.
     */
    private boolean updateItemByNotifyId(int notifyId, int itemStatus) {
        boolean completed = false;
        Item item = findItemByNotifyId(notifyId);
        if (item != null) {
            item.status = itemStatus;
            completed = true;
            mAdapter.notifyDataSetChanged();
        }
        return completed;
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            // Drops the listener from the service reference kept from the last connection.
            if (mDownloadService != null) {
                mDownloadService.removeProgressNotifiable(mProgressNotifiable);
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the download service's own binder type, which hands back the service
            // instance. The listener is registered on each connection, in step with the removal in
            // onPause.
            DownloadService.IDownloadServiceBinder ibinder = (DownloadService.IDownloadServiceBinder)service;
            if (ibinder != null) {
                mDownloadService = ibinder.getService();
                mDownloadService.addProgressNotifiable(mProgressNotifiable);
            }
        }
    };

    /**
     * Tracks a single running download through one notify id, which the service sets through
     * setNotifyId. Calls are synchronized on this listener.
     */
    private class MyProgressNotifiable implements AsyncHttpFileDownloader.ProgressNotifiable {
        /**
         * Stays -1 until the service sets an id.
         */
        private int mRuningNotifyId = -1;

        /**
         * The first callback for a download finds no row, so it gives the item the current notify
         * id and adds it. Later callbacks find that row and write the percent into its status.
         */
        public synchronized void postProgressNotify(long completed, long total, OnlineItem onlineItem) {
            Item oldItem = findItemByNotifyId(getNotifyId());
            // Multiplying as long before the cast keeps large byte counts from overflowing.
            // Example: 3,000,000,000 of 6,000,000,000 bytes gives 50.
            int progress = (int)(completed * 100 / total);
            if (oldItem != null) {
                updateItemByNotifyId(onlineItem.id, progress);
                mAdapter.notifyDataSetChanged();

            } else {
                onlineItem.id = getNotifyId();
                addItemToListView(onlineItem);
                mAdapter.notifyDataSetChanged();
            }

        }
        public synchronized void cancelNotify(boolean completed) {
            Log.e(LOG_TAG, "cancelNotify>>"+completed);
            // A finished download becomes downloaded, the same state as a local archive waiting to
            // be installed. A cancelled one is removed from the list.
            if (completed) {
                updateItemByNotifyId(getNotifyId(), Item.STATUS_DOWNLOADED);
            } else {
                removeItemByNotifyId(getNotifyId());
            }
        }

        public synchronized int getNotifyId() {
            return mRuningNotifyId;
        }

        public synchronized void setNotifyId(int notifyId) {
            Log.e(LOG_TAG, "setNotifyId>>" + notifyId);
            mRuningNotifyId = notifyId;
        }
    }

    /**
     * True when the package is the stored theme package. Also true when it is this app's own
     * package and the stored value is empty or names this app, so the built-in theme counts as
     * used when no other theme has been chosen.
     */
    private boolean isUsingThemePackage(String packageName) {

        boolean res = false;
        PrefManager prefManager = PrefManager.getInstance(this);
        String themePackage = prefManager.getThemePackage();
        // An empty package name never counts as matching the stored theme here.
        boolean same = (!TextUtils.isEmpty(packageName) && packageName.equals(themePackage));
        boolean samePrePackage = (packageName.equals(getPackageName())) &&
                (TextUtils.isEmpty(themePackage) || getPackageName().equals(themePackage));
        if (same || samePrePackage) {
            res = true;
        }

        return res;
    }
}
