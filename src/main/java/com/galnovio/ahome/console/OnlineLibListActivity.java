/*
 * Shows a paged list of online library items, themes or widgets, and lets the user act on each one
 * according to its local state. onCreate reads the intent extras, adds a message header and a
 * loading footer, and requests page 1. OnlineListLoader fills a URL template with the page, parses
 * the JSON reply into items, and marks each one installed or downloaded by checking the package
 * manager and the local library folder. It then appends the items to the adapter. Scroll events
 * ask for the next page, using the mIsLoading and mCanLoadNextOnlineData flags that the loader
 * sets. onResume binds DownloadService and refreshes item statuses, and onPause unbinds it.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.console.support.Item;
import com.galnovio.ahome.console.support.OnlineItem;
import com.galnovio.ahome.console.view.NetImageView;
import com.galnovio.ahome.theme.support.ThemeType;
import com.galnovio.ahome.utils.http.HttpAsyncClient;
import com.galnovio.ahome.utils.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.callavex.ahome.R;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class OnlineLibListActivity extends ListActivity implements AbsListView.OnScrollListener {
    private static final String LOG_TAG = OnlineLibListActivity.class.getSimpleName();
    // MENU_ID
    private static final int CONTEXT_MENU_ID_INSTALL = 2;
    private static final int CONTEXT_MENU_ID_DELETE = 4;
    private static final int CONTEXT_MENU_ID_UNINSTALL = 3;
    private static final int CONTEXT_MENU_ID_ITEM_DETAIL = 5;
    private static final int CONTEXT_MENU_ID_APPLY = 6;
    private static final int CONTEXT_MENU_ID_DOWNLOAD = 7;
    private static final boolean LOGD = false;
    private TextView mEmptyTextView;
    private ProgressBar mEmptyProgressBar;
    private OnlineListViewAdapter mAdapter;
    /**
     * Set after each successful page: true only when that page came back full, so scrolling may
     * ask for another.
     */
    private boolean mCanLoadNextOnlineData;
    /**
     * Library type from the OFFLINE_ITEM_TYPE extra, or -1 when the extra is absent; it selects
     * the header text and is passed on to the detail screen.
     */
    private int mQueryType;
    /**
     * URL template holding the literal placeholders PAGE_SIZE and PAGE_POSITION, which
     * getOnlineDataUrl replaces for each request.
     */
    private String mUrl;
    /**
     * Items per requested page; it fills the PAGE_SIZE placeholder and is the size that marks a
     * page as full.
     */
    public static final int PAGE_SIZE = 10;

    private boolean mIsLoading = false;
    /**
     * Footer row shown while a page after the first is loading; for page 1 the empty text and
     * progress bar are used instead.
     */
    private View mListFooterView;
    private class OnlineListLoader extends HttpAsyncClient implements HttpAsyncClient.OnPostResponseListener,
            HttpAsyncClient.OnResponseListener, HttpAsyncClient.OnExceptionListener {
        private int mPage;
        private List<OnlineItem> mItems;
        private Activity mActivity;

        /**
         * Registers itself for all three callbacks, so one loader both parses its page and updates
         * the views for it; each instance serves exactly one page number.
         */
        public OnlineListLoader(Activity activity, int page) {
            setOnPostResponseListener(this);
            setOnResponseListener(this);
            setOnExceptionListener(this);
            mPage = page;
            mActivity = activity;
            setUserAgent(HttpUtils.createUserAgent(mActivity));
        }

        @Override
        protected void onPreExecute() {
            // Set here, on the UI thread as the load starts, and cleared in OnPostResponse or
            // OnException, so scroll events skip requests while a page is in flight.
            mIsLoading = true;
            if (mPage == 1) {
                mEmptyTextView.setText(R.string.loading);
                mEmptyProgressBar.setVisibility(View.VISIBLE);
            } else {
                mListFooterView.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        /**
         * A status other than 200 throws before the body is read, so mItems is not filled and
         * nothing from this page reaches the adapter.
         */
        public boolean OnResponse(HttpRequest request, HttpResponse response) throws Exception {
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                throw new HttpException("The http response error,the status code is " + code
                        + ",and not HTTP_200_OK");
            }

            String respJson = HttpUtils.getResponseBodyAsString(response);
            mItems = OnlineItem.fromJsonStr(respJson);
            // Statuses are worked out here, before the items are handed to the adapter, so the
            // first draw already shows installed or downloaded.
            int count = mItems.size();
            PackageManager manager = getPackageManager();
            for (int i = 0; i < count; i++) {
                OnlineItem item = mItems.get(i);
                // Installed takes precedence over downloaded. The other statuses keep
                // what the JSON supplied.
                if (isPackageInstalled(manager, item.packageName)) {
                    item.status = Item.STATUS_INSTALLED;
                    item.type = ThemeType.getThemeType(manager, item.packageName);
                } else if (isPackageDownloaded(item)) {
                    item.status = Item.STATUS_DOWNLOADED;
                }
            }
            return true;
        }

        /**
         * Appends in reply order, so each page follows the one before it; mAdapter grows and is
         * never cleared here.
         */
        public void OnPostResponse(boolean success) {
            if (success) {
                int size = mItems.size();
                for (int i = 0; i < size; i++) {
                    mAdapter.add(mItems.get(i));
                }
                mAdapter.notifyDataSetChanged();
                // For example, a page of 10 items allows another request, while a page of 7 ends
                // paging.
                mCanLoadNextOnlineData = size == PAGE_SIZE;
                mListFooterView.setVisibility(View.GONE);
                // Only an empty list after page 1 gets the no-data text; later empty pages leave
                // the list as it is.
                if (mAdapter.getCount() <= 0) {
                    mEmptyProgressBar.setVisibility(View.GONE);
                    mEmptyTextView.setText(R.string.lib_list_no_data);
                }
            } else {
                if (mPage == 1) {
                    mEmptyTextView.setText(R.string.netword_error);
                } else {
                    mListFooterView.setVisibility(View.GONE);
                }
            }
            mIsLoading = false;
        }

        /**
         * Clears mIsLoading just as OnPostResponse does, so paging can be tried again after a
         * failure if mCanLoadNextOnlineData is still true.
         */
        public void OnException(Exception e) {
            if (mPage == 1) {
                mEmptyTextView.setText(R.string.netword_error);
                mEmptyProgressBar.setVisibility(View.GONE);
            } else {
                mEmptyTextView.setText(R.string.netword_error);
                mListFooterView.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }

    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Folder that downloaded archives live in; getLocalLibFile joins it directly to an item's
        // fileName, so it must end with a separator for the join to give a path inside it.
        mLocalLibDir = getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR);
        mQueryType = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
        setContentView(R.layout.activity_lib_list);
        mEmptyTextView = (TextView) findViewById(R.id.console_lib_list_load_textview);
        mEmptyProgressBar = (ProgressBar) findViewById(R.id.console_lib_list_load_progressbar);
        mListFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer_loading_hits,
                getListView(), false);
        mListFooterView.setVisibility(View.GONE);
        // The header and footer are added before setListAdapter. On older platform versions,
        // adding them after an adapter is set throws. Like the header, the footer is not
        // selectable, so taps and long presses on it reach no item.
        getListView().addFooterView(mListFooterView, null, false);

        // The header becomes list position 0, which is why every adapter lookup below subtracts
        // getHeaderViewsCount.
        TextView mTvMsg = (TextView) LayoutInflater.from(this).inflate(R.layout.online_lib_message,
                null);
        mTvMsg.setBackgroundResource(R.drawable.online_message_bg);
        if (mQueryType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
            mTvMsg.setText("Theme Library has been updated automatically.");
        } else {
            mTvMsg.setText("Widget Library has been updated automatically.");
        }
        getListView().addHeaderView(mTvMsg, null, false);
        mUrl = getIntent().getStringExtra(LibraryManagerActivity.URL);
        // The adapter starts empty; rows arrive only through OnlineListLoader.OnPostResponse.
        mAdapter = new OnlineListViewAdapter(this, new ArrayList<OnlineItem>(20));
        setListAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(this);
        getListView().setOnScrollListener(this);
        // The first page is requested here, once per creation; further pages come only from scroll
        // events.
        requestOnlineData(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bind to service
        Intent intent = new Intent(this, DownloadService.class);
        Context ctx = getApplicationContext();
        // Bound through the application context, and onPause unbinds through the same context with
        // the same connection object, so each onResume bind pairs with one onPause unbind.
        ctx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // refresh display
        int count = mAdapter.getCount();
        PackageManager mgr = this.getPackageManager();
        // An install or delete done in another screen while this one was paused is picked up here,
        // using the same precedence as OnResponse.
        for (int i = 0; i < count; i++) {
            OnlineItem item = mAdapter.getItem(i);

            if (isPackageInstalled(mgr, item.packageName)) {
                item.status = Item.STATUS_INSTALLED;
                item.type = ThemeType.getThemeType(mgr, item.packageName);
            } else if (isPackageDownloaded(item)) {
                item.status = Item.STATUS_DOWNLOADED;
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onPause() {
        // unbind service
        Context ctx = getApplicationContext();
        // mDownloadService keeps its last value after unbinding; it is only replaced when
        // onServiceConnected runs again.
        ctx.unbindService(mServiceConnection);
        super.onPause();
    }

    /**
     * True only when the item's file lies inside the library folder and exists there.
     */
    private boolean isPackageDownloaded(OnlineItem item) {
        File file = getLocalLibFile(item);
        return file != null && file.exists();
    }

    /**
     * Returns the item's file only if its canonical path lies under the library folder, else null;
     * null also covers any IOException from resolving the paths.
     */
    private File getLocalLibFile(OnlineItem item) {
        File file = new File(mLocalLibDir + item.fileName);
        try {
            // Appending "x" and taking the parent gives the folder named by mLocalLibDir. For
            // example, "/sdcard/lib/" becomes "/sdcard/lib/x", whose parent is "/sdcard/lib".
            File dir = new File(mLocalLibDir + "x").getAbsoluteFile().getParentFile();
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // The base ends with a separator, so a sibling such as "/sdcard/library" does not
            // match "/sdcard/lib/". A fileName whose ".." segments climb out of the folder also
            // fails this test.
            return file.getCanonicalPath().startsWith(base) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which leaves installed
     * false; flags 0 asks for no extra package data.
     */
    private boolean isPackageInstalled(PackageManager mgr, String packagename) {
        boolean installed = false;

        try {
            mgr.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    /**
     * The list position counts the header, so position 1 is adapter index 0; the footer is not
     * selectable and never reaches here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu entries depend on status. Installed items get no entries unless the library type
        // is theme or widget.
        Item item = mAdapter.getItem(aMenuInfo.position - getListView().getHeaderViewsCount());

        if (item.status == Item.STATUS_DOWNLOADED) {
            menu.add(1, CONTEXT_MENU_ID_INSTALL, 0, R.string.install);
            menu.add(1, CONTEXT_MENU_ID_DELETE, 0, R.string.delete);
        } else if (item.status == Item.STATUS_INSTALLED) {
            int type = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
            if(type == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
                menu.add(1, CONTEXT_MENU_ID_UNINSTALL, 0, R.string.uninstall);
                menu.add(1, CONTEXT_MENU_ID_APPLY, 0, R.string.apply_theme);
            } else if (type == LibraryManagerActivity.OFFLINE_ITEM_TYPE_WIDGET) {
                menu.add(1, CONTEXT_MENU_ID_UNINSTALL, 0, R.string.uninstall);
                menu.add(1, CONTEXT_MENU_ID_APPLY, 0, R.string.apply_widget);
            }
        } else if (item.status == Item.STATUS_USED) {
            menu.add(1, CONTEXT_MENU_ID_UNINSTALL, 0, R.string.uninstall);
        } else if (item.status == Item.STATUS_ONLINE) {
            menu.add(1, CONTEXT_MENU_ID_ITEM_DETAIL, 0, R.string.item_detail);
            menu.add(1, CONTEXT_MENU_ID_DOWNLOAD, 0, R.string.download_install);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // Same header offset as in onCreateContextMenu, so the menu acts on the row that was
        // long-pressed.
        OnlineItem item = mAdapter.getItem(aMenuInfo.position - getListView().getHeaderViewsCount());
        int id = menuItem.getItemId();
        if (id == CONTEXT_MENU_ID_INSTALL) {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, mLocalLibDir);
            // The detail screen opens first and the system installer is started right after, so
            // the installer is launched last.
            aHomeConsole.startActivitySafely(this, intent);
            
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity");
            // The archive is taken from this list's own library folder.
            install.setDataAndType(Uri.fromFile(getLocalLibFile(item)),
                    "application/vnd.android.package-archive");
            aHomeConsole.startActivitySafely(this, install);
            return true;
        } else if (id == CONTEXT_MENU_ID_DELETE) {
            File file = getLocalLibFile(item);
            if (file != null && file.exists()) {
                // The status drops back to online only when the delete actually succeeded.
                if (file.delete()) {
                    item.status = Item.STATUS_ONLINE;
                    mAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetInvalidated();
                }
            }
            return true;
        } else if (id == CONTEXT_MENU_ID_ITEM_DETAIL) {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", item);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE
                            , getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1));
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR
                            , getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR));
            aHomeConsole.startActivitySafely(this, intent);
        } else if (id == CONTEXT_MENU_ID_APPLY) {
            int libType = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
            if (libType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                LibItemDetailActivity.allpyTheme(this, item);
            } else if (libType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_WIDGET) {
                LibItemDetailActivity.allpyWidget(this);
            }
            return true;
        } else if (id == CONTEXT_MENU_ID_UNINSTALL) {
            // ACTION_DELETE with a "package:" URI asks the system to uninstall that package; the
            // list status is refreshed later in onResume.
            Intent uninstall = new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + item.packageName));
            aHomeConsole.startActivitySafely(this, uninstall);
            return true;
        } else if (id == CONTEXT_MENU_ID_DOWNLOAD) {
            // Uses the service reference set in onServiceConnected after the bind in onResume.
            // Like the detail branch above, this branch ends at the final return false.
            mDownloadService.startNewDownload(item
                   , getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR));
        }
        return false;
    }
    /**
     * Downloaded items open the detail screen and then the installer for the archive path from
     * ConsoleUtils; any other status opens only the detail screen.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps on the header or footer do not come here, because both were added as not
        // selectable.
        final OnlineItem onlineItem = mAdapter.getItem(position - getListView().getHeaderViewsCount());
        if (onlineItem.status == Item.STATUS_DOWNLOADED) {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", onlineItem);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR, mLocalLibDir);
            aHomeConsole.startActivitySafely(this, intent);

            Intent install = new Intent(Intent.ACTION_VIEW);
            File file;
            // A missing type extra defaults to the theme type here, so such items are treated as
            // themes when choosing the archive path.
            int type = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME);
            if (type == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) {
                file = new File(ConsoleUtils.getThemeFileName(onlineItem));
            } else {
                file = new File(ConsoleUtils.getWidgetFileName(onlineItem));
            }
            install.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity");
            install.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            aHomeConsole.startActivitySafely(this, install);
        } else {
            Intent intent = new Intent(this, LibItemDetailActivity.class);
            intent.putExtra("data", onlineItem);
            intent.putExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, mQueryType);
            intent.putExtra(LibraryManagerActivity.LOCAL_LIB_DIR
                        , getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR));
            aHomeConsole.startActivitySafely(this, intent);
        }
    }

    /**
     * Paging is driven only by scroll state changes, so this callback has nothing to do.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * IDLE, FLING and TOUCH_SCROLL are all handled the same way, so any change of scroll state can
     * start a page request.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (mCanLoadNextOnlineData && !mIsLoading) {
                // List positions include the header, so with 10 items they sit at positions 1 to
                // 10 and the footer at 11.
                int lastPosition = view.getLastVisiblePosition();
                int count = mAdapter.getCount();
                // This is true once the last item or the footer comes into view. For example, with
                // 10 items, last position 10 meets count 10.
                if (lastPosition >= count) {
                    // Pages count from 1. For example, 20 loaded items gives page 20 / 10 + 1 = 3.
                    // Only full pages allow paging, so count is a multiple of PAGE_SIZE whenever
                    // this runs.
                    int page = count <= 0 ? 1 : (count / PAGE_SIZE) + 1;
                    requestOnlineData(page);
                }
            } else {
                mListFooterView.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Each call builds a new loader; callers check mIsLoading first, so only one page request is
     * in flight at a time.
     */
    private void requestOnlineData(int page) {
        new OnlineListLoader(this, page).execute(getOnlineDataUrl(page));
    }

    /**
     * For example, a template ending "size=PAGE_SIZE&p=PAGE_POSITION" gives "size=10&p=2" for page
     * 2. Each replace changes every copy of its placeholder.
     */
    private Object getOnlineDataUrl(int page) {
        String urlStr = mUrl.replace("PAGE_SIZE", String.valueOf(PAGE_SIZE)).replace(
                "PAGE_POSITION", String.valueOf(page));
        return urlStr;
    }

    /**
     * Set in onCreate from the LOCAL_LIB_DIR extra and read by getLocalLibFile for every status
     * check, delete and install path.
     */
    private String mLocalLibDir;

    /**
     * Null until the first onServiceConnected.
     */
    private DownloadService mDownloadService;
    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to DownloadService's binder type, so this connection is
            // only for binding to DownloadService.
            DownloadService.IDownloadServiceBinder binder = (DownloadService.IDownloadServiceBinder) service;

            if (binder != null) {
                mDownloadService = binder.getService();
            }

        }

    };

    /**
     * Resource id 0 is passed because getView inflates its own row layout instead of using
     * ArrayAdapter's default.
     */
    private class OnlineListViewAdapter extends ArrayAdapter<OnlineItem> {

        private LayoutInflater mLayoutInflater;

        public OnlineListViewAdapter(Context context, ArrayList<OnlineItem> objects) {
            super(context, 0, objects);
            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call to keep values
            // from an earlier item out of the row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_online_lib_item, parent,
                        false);
            }

            OnlineItem item = getItem(position);
            NetImageView icon = ((NetImageView) convertView.findViewById(R.id.online_item_icon));
            // A null or empty iconUrl shows the built-in icon instead of starting a network load.
            if (TextUtils.isEmpty(item.iconUrl)) {
                icon.setImageResource(R.drawable.default_item_icon);
            } else {
                icon.setImageUrl(item.iconUrl);
            }

            TextView nameView = ((TextView) convertView.findViewById(R.id.online_item_name));
            nameView.setText(item.name);

            TextView authorView = ((TextView) convertView.findViewById(R.id.online_item_author));
            authorView.setText(item.author);

            TextView statusView = ((TextView) convertView.findViewById(R.id.online_item_status));
            // Items with STATUS_ONLINE or any other status not listed here show the free label.
            if (item.status == Item.STATUS_INSTALLED) {
                statusView.setText(R.string.offline_item_status_installed);
            } else if (item.status == Item.STATUS_DOWNLOADED) {
                statusView.setText(R.string.offline_item_status_downloaded);
            } else if (item.status == Item.STATUS_USED) {
                statusView.setText(R.string.offline_item_status_used);
            } else {
                statusView.setText(R.string.free);
            }
            RatingBar rating = (RatingBar) convertView.findViewById(R.id.online_item_rating);
            rating.setNumStars(5);
            rating.setRating(item.rating);
            // The row is tagged with its item so later code can get the item from the view.
            convertView.setTag(item);
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and so is every request code except the widget
        // pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // A successful widget pick is forwarded as a WIDGET_INSTALL broadcast carrying the
            // returned intent.
            case LibItemDetailActivity.REQUEST_CREATE_SEARCH_WIDGET:
                Intent am = new Intent("com.galnovio.ahome.action.WIDGET_INSTALL").putExtra("add_widget",
                        true).putExtra("add_widget_intent_data", data);
                sendBroadcast(am);

                break;
            default:
                break;
            }
        }
    }
}
