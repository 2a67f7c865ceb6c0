/*
 * Shows one library item, a theme or widget package passed as the serialized "data" extra, and
 * moves it through five button states: online, download pending, downloaded, installed and in use.
 * The state comes from whether the package is installed, whether its file exists in the local
 * library dir, or else from the item's own status field. syncViewStatus maps the state to panel
 * visibility and button labels, and can load preview images and text either from the item's URLs
 * or from the package's resources. Download progress arrives from a bound DownloadService through
 * a notifiable that is registered on connect and removed in onPause. Static helpers apply a theme
 * or open the widget picker.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.console.support.Item;
import com.galnovio.ahome.console.support.OnlineItem;
import com.galnovio.ahome.console.support.ThemeResName;
import com.galnovio.ahome.console.view.NetImageView;
import com.galnovio.ahome.console.view.ProgressBarView;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.theme.support.ThemeType;
import com.galnovio.ahome.utils.ResourcesUtils;
import com.galnovio.ahome.utils.http.AsyncHttpFileDownloader;
import com.galnovio.ahome.widget.LauncherAppWidgetHost;

import java.io.File;
import java.util.ArrayList;

import mobi.callavex.ahome.R;

public class LibItemDetailActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = LibItemDetailActivity.class.getSimpleName();
    private static final boolean LOGD = false;

    // -1: download pending (cancel button)
    // -2: downloaded (install button)
    // -3: installed (apply button)
    private static final int DOWNLOAD_PENDING = -1;
    private static final int DOWNLOAD_COMPLETED = -2;
    private static final int INSTALLED = -3;
    // installed and currently in use (unapply button)
    private static final int UN_APPLY = -4;
    // not downloaded yet (download button)
    private static final int ONLINE = -5;

    // id of the built-in default theme item
    public static final int DEFAULT_THEME_ID = -428214566;
    /**
     * Type value for the launcher's built-in theme; allpyTheme forces it for DEFAULT_THEME_ID and
     * for this app's own package.
     */
    private static final int THEME_TYPE_DEFAULT = 2;
    /**
     * Host id given to LauncherAppWidgetHost when allocatePreview widget ids in allpyWidget.
     */
    private static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request code for the widget picker; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    public static final int REQUEST_CREATE_SEARCH_WIDGET = 9;

    /**
     * -100 matches no state constant, so syncViewStatus would change nothing until bindData sets a
     * real state in onCreate.
     */
    private int mStatus = -100;
	/**
	 * Download id this screen follows. It is seeded with the item id and replaced by the id
	 * startNewDownload returns; progress callbacks are ignored unless their running id equals it.
	 */
	private int mNotifyId = -1;

	private Item mOfflineItem;
	/**
	 * Same object as mOfflineItem when the extra is an OnlineItem, otherwise it stays null; the
	 * network binding path reads from it.
	 */
	private OnlineItem mOnlineItem;
	
	private ViewGroup mProgress;
	private View mDetail;
	
	private ProgressBarView mProgressBar;
	private NetImageView mPreView1;
	private NetImageView mPreView2;
	private NetImageView mPreView3;
	private TextView mDescription;
	private TextView mAuthor;

	private Button mLeftButton;
	private Button mRightButton;
	
	/**
	 * Read with default -1, so the INSTALLED branch of onLeftButtonClick applies nothing unless
	 * the extra equals the theme or widget constant.
	 */
	private int mOfflineItemType;
	/**
	 * isPackageDownloaded joins this directly to item.fileName without inserting a separator.
	 */
	private String mLocalLibDir;
	
    private DownloadService mDownloadService; 
	private MyProgressNotifiable mProgressNotifiable = new MyProgressNotifiable(); 
	
	/**
	 * True when at least one preview image is shown; onResume scrolls the gallery only then.
	 */
	private boolean hasImage = false;
	
	
	HorizontalScrollView mHorizontalScrollView; 
	/**
	 * Stays true until bindData finishes, so the resume right after onCreate does not recompute
	 * the state bindData just set.
	 */
	private boolean firstLoad = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_console_library_detail);
        
        // clear lib's prefmanager
        PrefManager.getInstance(this).clearInstance();

        // Keys are the constants from LibraryManagerActivity; a missing type extra gives -1.
        mLocalLibDir = getIntent().getStringExtra(LibraryManagerActivity.LOCAL_LIB_DIR);
        mOfflineItemType = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
        
        // initView must run first, because bindData calls syncViewStatus, which uses the views
        // found here.
        initView();
        bindData();
    }
    
    
    /**
     * True when pkg equals the stored theme package, or when pkg is this app itself and the stored
     * theme is empty or this app. For example, an empty stored theme with pkg = getPackageName()
     * counts as the built-in theme in use.
     */
    private boolean isUsingThemePackage(String pkg) {
    	String themePackage = PrefManager.getInstance(this).getThemePackage();
    	return (!TextUtils.isEmpty(pkg) && pkg.equals(themePackage))
    			|| (pkg.equals(getPackageName()) && (TextUtils.isEmpty(themePackage) || getPackageName().equals(themePackage)));
    }
    
    @Override
    protected void onResume() {
        // Later resumes, such as returning from the package installer, recompute the state because
        // the package may have been installed or removed meanwhile. Only this path can choose
        // UN_APPLY.
        super.onResume();

        // status is already set by bindData on the first resume
        if(!firstLoad){
        	if (isPackageInstalled(mOfflineItem.packageName)) {
        		mStatus = isUsingThemePackage(mOfflineItem.packageName)
        				? UN_APPLY : INSTALLED;
        	} else if (isPackageDownloaded(mOfflineItem)) {
        		mStatus = DOWNLOAD_COMPLETED;
        	} else {
                mStatus = mOfflineItem.status;
        	}
        	
        	// Item status values 0 through 100 are treated as a download percentage still running.
        	// For example, 42 becomes DOWNLOAD_PENDING, while a negative state constant passes
        	// through unchanged.
        	if (mStatus >= 0 && mStatus <= 100)mStatus = DOWNLOAD_PENDING;
        	
        	// false keeps the loaded previews and text; only panels and buttons are updated.
        	syncViewStatus(false);
        }
        
        Intent service = new Intent(this, DownloadService.class);
        // Bound on each resume and unbound in onPause; the notifiable is attached in
        // onServiceConnected.
        getApplicationContext().bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
		
		if (hasImage) {
			// Scrolls the preview gallery 180 px to the right, only when some preview is visible.
			mHorizontalScrollView.smoothScrollTo(180, 0);
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		
		// The notifiable must be removed here, because a normal unbind does not trigger
		// onServiceDisconnected.
		if (mDownloadService != null) {
			mDownloadService.removeProgressNotifiable(mProgressNotifiable);
		}
		
		getApplicationContext().unbindService(mServiceConnection);
	}
    
	ServiceConnection mServiceConnection = new ServiceConnection() {           
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only if the service returns its own binder class, which requires the
            // service to run in this process.
            DownloadService.IDownloadServiceBinder b = (DownloadService.IDownloadServiceBinder) service; 
            if (b != null) {
                mDownloadService = b.getService();
                mDownloadService.addProgressNotifiable(mProgressNotifiable);
            } 
        }

        // Called only when the service connection is lost unexpectedly; it detaches the notifiable
        // so no stale callbacks reach this screen.
        public void onServiceDisconnected(ComponentName className) {
            if (mDownloadService != null) {
                mDownloadService.removeProgressNotifiable(mProgressNotifiable);
            }
        }
    }; 
	
    private void initView(){
    	
    	mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.console_lib_detail_gallery);
    	mPreView1 = (NetImageView) findViewById(R.id.console_lib_detail_preview1);
    	mPreView2 = (NetImageView) findViewById(R.id.console_lib_detail_preview2);
    	mPreView3 = (NetImageView) findViewById(R.id.console_lib_detail_preview3);
    	mDetail = findViewById(R.id.console_lib_detail);
    	mDescription = (TextView) findViewById(R.id.console_lib_detail_description);
    	// Lets a long description scroll inside its own TextView.
    	mDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
    	mAuthor = (TextView) findViewById(R.id.console_lib_detail_author);
    	
    	mProgress = (ViewGroup) findViewById(R.id.console_lib_detail_downloading);
    	mProgressBar = (ProgressBarView) findViewById(R.id.console_lib_detail_download_progress);
    	// Initial scale; postProgressNotify replaces it with the download's real total.
    	mProgressBar.setMax(100);
    	
    	mLeftButton = (Button) findViewById(R.id.console_lib_detail_left_button);
    	mLeftButton.setOnClickListener(this);
    	mRightButton = (Button) findViewById(R.id.console_lib_detail_right_button);
    	mRightButton.setOnClickListener(this);
    }
    
    private void bindData(){
    	mOfflineItem = (Item) getIntent().getSerializableExtra("data");
    	
    	if (mOfflineItem instanceof OnlineItem) {
    		mOnlineItem = (OnlineItem) mOfflineItem;
    	}
        
    	// Seeds the followed download id with the item id, so callbacks can be matched before any
    	// new download starts.
    	mNotifyId = mOfflineItem.id;
    	// Precedence: an installed package wins over a downloaded file, which wins over the item's
    	// own status. Unlike onResume, this never yields UN_APPLY.
    	if (isPackageInstalled(mOfflineItem.packageName)) {
    		mStatus = INSTALLED;
    	} else if (isPackageDownloaded(mOfflineItem)) {
    		mStatus = DOWNLOAD_COMPLETED;
    	} else {
			mStatus = mOfflineItem.status;
    	}
    	if (mStatus >= 0 && mStatus <= 100)mStatus = DOWNLOAD_PENDING;
    	syncViewStatus(true);
    	firstLoad = false;
    }
    
    private boolean isPackageInstalled(String packagename) {
    	boolean result = false;
    	// getPackageInfo throws NameNotFoundException for an unknown package, which leaves the
    	// result false.
    	try {
    		getPackageManager().getPackageInfo(packagename, 0);
    		result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return result;
    }
    
    private boolean isPackageDownloaded(Item item) {
		File file = new File(mLocalLibDir + item.fileName);
		return file.exists();
    }
    
    /**
     * Sets panels and buttons for the current state; state values that match no branch leave the
     * views as they are. With rebindData true, content comes from the installed package for
     * INSTALLED and UN_APPLY, from the item's fileName for DOWNLOAD_COMPLETED, and from the item's
     * URLs for ONLINE and DOWNLOAD_PENDING.
     */
    private void syncViewStatus(boolean rebindData) {
    	if (mStatus == INSTALLED) {
    		if (rebindData) bindDataFromApk(mOfflineItem.packageName);
    		mDetail.setVisibility(View.VISIBLE);
	    	mProgress.setVisibility(View.GONE);
	    	// A missing extra counts as a theme.
	    	if(getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
	    		mLeftButton.setText(R.string.apply_theme);
	    	}else {
	    		mLeftButton.setText(R.string.apply_widget);
			}
	    	mLeftButton.setBackgroundResource(R.drawable.console_lib_detail_left_btn2_selector);
	    	mRightButton.setVisibility(View.GONE);
    	} else if (mStatus == DOWNLOAD_COMPLETED) {
    		if (rebindData) bindDataFromApk(mOfflineItem.fileName);
    		mDetail.setVisibility(View.VISIBLE);
	    	mProgress.setVisibility(View.GONE);
	    	mLeftButton.setText(R.string.install);
	    	mLeftButton.setBackgroundResource(R.drawable.console_lib_detail_left_btn2_selector);
	    	mRightButton.setVisibility(View.GONE);
			}else if (mStatus == UN_APPLY){
				if (rebindData) bindDataFromApk(mOfflineItem.packageName);
	    		mDetail.setVisibility(View.VISIBLE);
		    	mProgress.setVisibility(View.GONE);
		    	if(getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
		    		mLeftButton.setText(R.string.unapply_theme);
		    	}else {
		    		mLeftButton.setText(R.string.unapply_widget);
				}
		    	mLeftButton.setVisibility(View.VISIBLE);
		    	mLeftButton.setEnabled(true);
		    	mLeftButton.setBackgroundResource(R.drawable.console_lib_detail_left_btn2_selector);
		    	mRightButton.setVisibility(View.GONE);
			} else if (mStatus == ONLINE) {
	    	if (rebindData) bindDataFromNetwork();
	    	mDetail.setVisibility(View.VISIBLE);
	    	mProgress.setVisibility(View.GONE);
	    	mLeftButton.setText(R.string.download_install);
	    	mLeftButton.setBackgroundResource(R.drawable.console_lib_detail_left_btn2_selector);
	    	mRightButton.setVisibility(View.GONE);
    	} else if (mStatus == DOWNLOAD_PENDING) {
    		if (rebindData) bindDataFromNetwork();
	    	mDetail.setVisibility(View.GONE);
	    	mProgress.setVisibility(View.VISIBLE);
	    	mLeftButton.setText(R.string.cancel);
	    	mLeftButton.setBackgroundResource(R.drawable.console_lib_detail_left_btn_selector);
	    	mRightButton.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Each empty URL hides its preview. If all three end up hidden, the first is shown again as an
     * empty slot and hasImage is false. For example, an empty picUrl1 with picUrl2 set hides
     * preview 1 and sets hasImage true.
     */
    private void bindDataFromNetwork() {
    	if (!TextUtils.isEmpty(mOnlineItem.picUrl1)) {
    		mPreView1.setImageUrl(mOnlineItem.picUrl1);
		} else{
			mPreView1.setVisibility(View.GONE);
		}
    	if (!TextUtils.isEmpty(mOnlineItem.picUrl2)) {
    		mPreView2.setImageUrl(mOnlineItem.picUrl2);
		}else{
			mPreView2.setVisibility(View.GONE);
		}
    	if (!TextUtils.isEmpty(mOnlineItem.picUrl3)) {
    		mPreView3.setImageUrl(mOnlineItem.picUrl3);
		}else{
			mPreView3.setVisibility(View.GONE);
		}
    	if (mPreView1.getVisibility() == View.GONE && mPreView2.getVisibility() == View.GONE && mPreView3.getVisibility() == View.GONE) {
    		mPreView1.setVisibility(View.VISIBLE);
			hasImage = false;
		} else {
			hasImage = true;
		}
			
		String description = TextUtils.isEmpty(mOnlineItem.description)
				? getString(R.string.no_description) : mOnlineItem.description;
		mDescription.setText(description);
		// With no author, the label is hidden and the author text becomes a single space.
		if (TextUtils.isEmpty(mOnlineItem.author)) {
			findViewById(R.id.console_lib_detail_author_text).setVisibility(View.GONE);
			mAuthor.setText(" ");
		} else {
			findViewById(R.id.console_lib_detail_author_text).setVisibility(View.VISIBLE);
			mAuthor.setText(mOnlineItem.author);
		}
    }

	
	/**
	 * Uses the same preview rule as bindDataFromNetwork, but reads drawables and strings from the
	 * named package's resources under the ThemeResName keys.
	 */
	private void bindDataFromApk(String appPackageName) {
		PackageManager pm = getPackageManager();
		Drawable drawable = ResourcesUtils.getDrawable(pm, appPackageName, ThemeResName.PREVIEW_1);
		if (drawable != null) {
			mPreView1.setImageDrawable(drawable);
		} else{
			mPreView1.setVisibility(View.GONE);
		}
		drawable = ResourcesUtils.getDrawable(pm, appPackageName, ThemeResName.PREVIEW_2);
		if (drawable != null) {
			mPreView2.setImageDrawable(drawable);
		}else{
			mPreView2.setVisibility(View.GONE);
		}
		drawable = ResourcesUtils.getDrawable(pm, appPackageName, ThemeResName.PREVIEW_3);
		if (drawable != null) {
			mPreView3.setImageDrawable(drawable);
		}else{
			mPreView3.setVisibility(View.GONE);
		}
		if (mPreView1.getVisibility() == View.GONE && mPreView2.getVisibility() == View.GONE && mPreView3.getVisibility() == View.GONE) {
			mPreView1.setVisibility(View.VISIBLE);
			hasImage = false;
		} else {
			hasImage = true;
		}
		
		
		
		String description = ResourcesUtils.getString(pm, appPackageName, ThemeResName.DESCRIPTION);
		if (TextUtils.isEmpty(description)) {
			description = getString(R.string.no_description);
		}
		mDescription.setText(description);
		// The built-in theme always shows the app's own default description and author strings,
		// whatever its resources hold.
		if (mOfflineItem.id  == DEFAULT_THEME_ID) {
			mDescription.setText(R.string.default_description);
			mAuthor.setText(R.string.default_author);
		} else {
			String author = ResourcesUtils.getString(pm, appPackageName, ThemeResName.AUTHOR);
			if (TextUtils.isEmpty(author)) {
				findViewById(R.id.console_lib_detail_author_text).setVisibility(View.GONE);
				mAuthor.setText(" ");
			} else {
				findViewById(R.id.console_lib_detail_author_text).setVisibility(View.VISIBLE);
				mAuthor.setText(author);
			}
			if (mOfflineItem.id  == DEFAULT_THEME_ID) {
				mDescription.setText(R.string.default_description);
				mAuthor.setText(R.string.default_author);
			}
		}
	}

	@Override
    public void onClick(View v) {
        final int id = v.getId();
        // The right button is shown only in the pending state and simply closes this screen.
        if (id == R.id.console_lib_detail_right_button){
        	finish();
        }else if (id == R.id.console_lib_detail_left_button) {
        	onLeftButtonClick(v);
        }
    }
    
    /**
     * Dispatches on the current state: download, install the file, cancel, apply, or revert to the
     * default theme. Any state without a branch makes the click do nothing.
     */
    private void onLeftButtonClick(View v) {
    			
    	if (mStatus == ONLINE) {
    		// Fetches the item again from the "data" extra and downloads it into the local library
    		// dir.
    		startDownload(mLocalLibDir, (Item) getIntent().getSerializableExtra("data"));
		} else if (mStatus == DOWNLOAD_COMPLETED) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file;
			// The APK path is chosen by item type; a missing type extra counts as a theme here.
			if(getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME) == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
				file = new File(ConsoleUtils.getThemeFileName(mOfflineItem));
			} else {
				file = new File(ConsoleUtils.getWidgetFileName(mOfflineItem));
			}
			// Opens the system package installer activity by explicit component, with a file URI
			// and the APK MIME type.
			intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			aHomeConsole.startActivitySafely(this, intent);
		}else if (mStatus == DOWNLOAD_PENDING){
        	// mStatus is not changed here; only the notifiable's callbacks move it.
        	cancelDownload(mNotifyId);
        } else if (mStatus == INSTALLED) {
			if(mOfflineItemType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
				allpyTheme(this, mOfflineItem);
			} else if (mOfflineItemType == LibraryManagerActivity.OFFLINE_ITEM_TYPE_WIDGET){
				allpyWidget(this);
			}
		}else if (mStatus == UN_APPLY){
			// Unapplying a theme builds a fresh Item for this app's package. allpyTheme then sets
			// its type to THEME_TYPE_DEFAULT because the package matches. Unapplying a widget
			// opens the same picker as applying one.
			int type = getIntent().getIntExtra(LibraryManagerActivity.OFFLINE_ITEM_TYPE, -1);
	    	if(type == LibraryManagerActivity.OFFLINE_ITEM_TYPE_THEME){
	    		// reset theme
	    		Item item = new Item();
	    		item.type = THEME_TYPE_DEFAULT;
	    		item.packageName = this.getPackageName();
				allpyTheme(this, item);
				Log.e(LOG_TAG, "onLeftButtonClick>>>unapply theme:");
	    	} else if (type == LibraryManagerActivity.OFFLINE_ITEM_TYPE_WIDGET){
	    		allpyWidget(this);
			}
		}
    }
    /**
     * apply widget
     */
    public static void allpyWidget(final Activity context){
    			// Allocates a new widget id from host 1024 and asks the system picker for a widget
    			// to bind to it. The calling activity gets the result under
    			// REQUEST_CREATE_SEARCH_WIDGET.
    			final int appWidgetId = new LauncherAppWidgetHost(context,
    					APPWIDGET_HOST_ID).allocateAppWidgetId();
    			Intent pickIntent = new Intent(
    					AppWidgetManager.ACTION_APPWIDGET_PICK);
    			pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

    			// The picker pairs EXTRA_CUSTOM_INFO and EXTRA_CUSTOM_EXTRAS entries by index.
    			// Each list holds exactly one entry: a search item with this app's label and icon,
    			// tagged "custom_widget" = "search_widget".
    			ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
    			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    			info.provider = new ComponentName(context
    					.getPackageName(), "XXX.YYY");
    			info.label = context.getString(R.string.group_search);
    			info.icon = R.drawable.ic_search_widget;
    			customInfo.add(info);
    			pickIntent.putParcelableArrayListExtra(
    					AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
    			ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
    			Bundle b = new Bundle();
    			b.putString("custom_widget", "search_widget");
    			customExtras.add(b);
    			pickIntent.putParcelableArrayListExtra(
    					AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

    			context.startActivityForResult(pickIntent,
    					REQUEST_CREATE_SEARCH_WIDGET);
    }
   
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored. A successful pick broadcasts the
		// picker's result intent with the widget-install action, then brings the launcher to the
		// front.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case REQUEST_CREATE_SEARCH_WIDGET:
				Intent intent = new Intent("com.galnovio.ahome.action.WIDGET_INSTALL")
						.putExtra("add_widget", true)
						.putExtra("add_widget_intent_data", data);			
				sendBroadcast(intent);

				intent = new Intent(this, Launcher.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
				break;

			default:
				break;

			}
		}
	}
	
	 
	/**
	 * Looks up the theme type from the package. Only the default type and
	 * THEME_TYPE_AHOME_10_PACKAGE can be applied; a null item or any other type shows a failure
	 * toast. For example, this app's own package gets type 2, and setTheme(2, its package name) is
	 * stored.
	 */
	public static void allpyTheme(Context context, Item item) {

        if (item != null) {
            item.type = ThemeType.getThemeType(context.getPackageManager(), item.packageName);
            // the built-in theme and this package always use the default theme type
            if (item.id == DEFAULT_THEME_ID || context.getPackageName().equalsIgnoreCase(item.packageName)) {
                item.type = THEME_TYPE_DEFAULT;
            }
            if (item.type == THEME_TYPE_DEFAULT || item.type == ThemeType.THEME_TYPE_AHOME_10_PACKAGE) {
                PrefManager prefManager = PrefManager.getInstance(context);
                boolean re = prefManager.setTheme(item.type, item.packageName);
                // After setTheme succeeds, the flags tell the launcher to reload its theme and
                // items. AHOME_10 packages also switch the dock to the classic style before the
                // launcher is brought forward.
                if (re) {
                    prefManager.setShouldReloadTheme(true);
                    prefManager.setShouldReloadItem(true);
                    Toast toast = Toast.makeText(context, "Apply theme success", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (item.type == ThemeType.THEME_TYPE_AHOME_10_PACKAGE) {
                    	prefManager.setStyle(PrefManager.DOCK_STYLE_CLASSIC);
                    }
                    Intent intent = new Intent(context, Launcher.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(context, "Apply theme failure", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                Toast.makeText(context, "Apply theme failure", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Apply theme failure", Toast.LENGTH_SHORT).show();
        }

    }

	/**
	 * Does nothing when the service is not bound yet. A returned id of zero or below leaves the
	 * state and views unchanged; a positive id becomes the followed download.
	 */
	private void startDownload(String filepath, Item item) {
		if (mDownloadService != null) {
    		mNotifyId = mDownloadService.startNewDownload(item, filepath);
    		if (mNotifyId > 0) {
    			mStatus = DOWNLOAD_PENDING;
    			mDetail.setVisibility(View.GONE);
    			mProgress.setVisibility(View.VISIBLE);
    			mLeftButton.setText(R.string.cancel);
    		}
    	}
	}
	
	private void cancelDownload(int notifyId) {
		if (mDownloadService != null) {
			mDownloadService.cancelDownload(notifyId);
		}
	}
	
	/**
	 * The running id is set through setNotifyId. Each callback acts only when that id equals
	 * mNotifyId, so progress from other downloads on the shared service is ignored.
	 */
	private class MyProgressNotifiable implements AsyncHttpFileDownloader.ProgressNotifiable {
		
		private int mRuningNotifyId = -1;

		@Override
		public void postProgressNotify(long progress, long max, OnlineItem item) {
            if (getNotifyId() == mNotifyId){
                // Both long values are cast to int before reaching the bar.
                mProgressBar.setMax((int) max);
                mProgressBar.setProgress((int) progress);
                // Keeps the state pending, so the left button cancels while progress arrives.
                mStatus = DOWNLOAD_PENDING;
            }
		}

		@Override
		public void cancelNotify(boolean success) {
			if (getNotifyId() == mNotifyId){
				if(success){
					mStatus = DOWNLOAD_COMPLETED;
					mProgress.setVisibility(View.GONE);
	    			mDetail.setVisibility(View.VISIBLE);
	    			mLeftButton.setText(R.string.install);
				} else{
					mStatus = ONLINE;
					mProgress.setVisibility(View.GONE);
	    			mDetail.setVisibility(View.VISIBLE);
	    			mLeftButton.setText(R.string.download_install);
				}
			}
			
		}

		@Override
		public int getNotifyId() {
			return mRuningNotifyId;
		}

		@Override
		public void setNotifyId(int notifyId) {
			mRuningNotifyId = notifyId;
		}
	}
	
}
