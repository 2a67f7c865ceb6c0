/*
 * Wraps the app's default shared preferences in a process-wide singleton with typed getters and
 * setters for launcher settings: menu items, screen count and main screen, dock style, theme, the
 * rotating wallpaper and private flags. getInstance must run first, since every method reads the
 * static mPref it sets. Each setter opens its own editor and commits synchronously, and the
 * wallpaper setters first raise a settings-change flag. setTheme also caches the chosen theme in
 * static fields so isThemeChange can compare stored values with what this process last requested.
 */
package com.galnovio.ahome.preference;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import mobi.callavex.ahome.R;

public class PrefManager {

    private Context mContext;

    /**
     * Together with mPref, reset by clearInstance so the next getInstance builds a fresh wrapper.
     */
    private static PrefManager mInstance = null;

    /**
     * Static and public, so every instance and any outside caller share the preferences object
     * from the most recent construction.
     */
    public static SharedPreferences mPref = null;

    /**
     * Theme snapshot cached by setTheme; -1 and null mean nothing has been set in this process
     * yet.
     */
    private static int sThemeType = -1;

    private static String sThemePkg = null;

    public static final String DOCK_STYLE_AHOME = "aHome";

    public static final String DOCK_STYLE_ANDROID = "android";

    public static final String DOCK_STYLE_CLASSIC = "classic";

    public static final String P_MENU_SHOW_ADD = "pref.screen.menus.add";

    public static final String P_MENU_SHOW_WALLPAPER = "pref.screen.menus.wallpaper";

    public static final String P_MENU_SHOW_SEARCH = "pref.screen.menus.search";

    public static final String P_MENU_SHOW_NOTIFICATIONS = "pref.screen.menus.notify";

    public static final String P_MENU_SHOW_SYSTEM_SETTINGS = "pref.screen.menus.setting";

    public static final String P_MENU_SHOW_AHOME_PREFENRENCE = "pref.screen.menus.preference";

    public static final String P_SCREEN_MAIN = "pref.screen.main";

    /**
     * Chosen to fall outside the valid range, so getScreenMain falls back to the middle screen
     * when nothing is stored.
     */
    private static final int DEFAULT_SCREEN_MAIN = -1;

    public static final String P_SCREEN_COUNT = "pref.screen.count";

    public static final int DEFAULT_SCREEN_COUNT = 3;
    public static final int DEFAULT_MAX_SCREEN = 9;

    public static final String P_THEME_SELECT = "pref.theme.manager";

    public static final String P_THEME_TYPE = "pref.theme.type";

    public static final String P_THEME_PACKAGE = "pref.theme.package";

    public static final String P_THEME_APPLY_WALLPAPER = "pref.theme.apply.wallpaper";

    public static final String P_THEME_APPLY_APP_ICON = "pref.theme.apply.app.icon";

    public static final String P_XWALLPAPER_ENABlE = "pref.xwallpaper.enable";

    public static final String P_XWALLPAPER_INTERVAL = "pref.xwallpaper.interval";

    public static final String P_WALLPAPER_AUTO_CHANGE = "pref.wallpaper.auto.change";

    public static final String P_WALLPAPER_SCROLLING = "pref.wallpaper.scrolling";

    public static final String P_STYLE_STYLE = "pref.style.style";

    public static final String P_HELP_CONTENT = "pref.help.content";

    public static final String P_HELP_ABOUT = "pref.help.about";

    public static final String P_XWALLPAPER_KEYWORD = "pref.xwallpaper.keyword";

    public static final String P_SYSTEM_DEFAULT_HOME = "pref.system.default.home";

    public static final String P_XWALLPAPER_SETTING_CHANGE = "pref.xwallpaper.settings.change";

    public static final String P_SYSTEM_EXPORT_PREFERENCE = "pref.system.export.preference";

    public static final String P_SYSTEM_IMPORT_PREFERENCE = "pref.system.import.preference";

    public static final String P_SCENE = "pref.scene";

    public static final String SCENE_HOME = "home";

    public static final String SCENE_WORK = "work";
    
    /** -- private preferences -- */

    private static final String P_PRIVATE_SHOULD_RELOAD_ITEM = "pref.private.should.reload.item";

    private static final String P_PRIVATE_SHOULD_RELOAD_THEME = "pref.private.should.reload.theme";

    private static final String P_PRIVATE_FIRST_RUN = "pref.private.first.run";

    private static final String P_PRIVATE_SHOW_DOCK_ITEM_HITS = "pref.private.show.dock.item.hits";

    private static final String P_PRIVATE_SYNC_DATABASE = "pref.private.sync.database";
    
    private static final String P_PRIVATE_SHOW_HITS_DIALOG = "display_hits_dialog_on_start";

    /**
     * Each construction replaces the shared static mPref.
     */
    private PrefManager(Context context) {
        this.mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Rebuilds when either static is null, so a call after clearInstance creates a new instance.
     * The application context is kept, so the caller's own context is not retained.
     */
    public static synchronized PrefManager getInstance(Context context) {
        if (mInstance == null || mPref == null) {
            mInstance = new PrefManager(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Afterwards every method on any existing instance throws NullPointerException on mPref,
     * except getEditor, until getInstance runs again.
     */
    public void clearInstance() {
        mInstance = null;
        mPref = null;
    }

    /**
     * Removes all keys, including the private flags, so every getter then returns its default;
     * isFirstRun, for example, becomes true again.
     */
    public void restoreDefault() {
        Editor editor = mPref.edit();
        editor.clear();
        editor.commit();
    }

    public Editor getEditor() {
        // Returns null instead of throwing after clearInstance.
        return mPref == null ? null : mPref.edit();
    }

    public SharedPreferences getPref() {
        return mPref;
    }

    public boolean isXWallpaperEnable() {
        return mPref.getBoolean(P_XWALLPAPER_ENABlE, true);
    }

    /**
     * The change flag is committed separately and first, so it stays raised even if the second
     * commit fails.
     */
    public boolean setXWallpaperEnable(boolean value) {
        setXWallpaperSettingChange(true);
        Editor editor = mPref.edit();
        editor.putBoolean(P_XWALLPAPER_ENABlE, value);
        return editor.commit();
    }

    public boolean setXWallpaperInterval(long value) {
        setXWallpaperSettingChange(true);
        Editor editor = mPref.edit();
        editor.putLong(P_XWALLPAPER_INTERVAL, value);
        return editor.commit();
    }

    public long getXWallpaperInterval() {
        // INTERVAL_DAY is one day in milliseconds (86,400,000).
        return mPref.getLong(P_XWALLPAPER_INTERVAL, AlarmManager.INTERVAL_DAY);
    }

    /**
     * The default is eight resource strings joined by single spaces. It is rebuilt on every call
     * but used only when no keyword is stored.
     */
    public String getXWallpaperKeyword() {
        Resources res = mContext.getResources();
        String key1 = res.getString(R.string.keyword_1) + " ";
        String key2 = res.getString(R.string.keyword_2) + " ";
        String key3 = res.getString(R.string.keyword_3) + " ";
        String key4 = res.getString(R.string.keyword_4) + " ";
        String key5 = res.getString(R.string.keyword_5) + " ";
        String key6 = res.getString(R.string.keyword_6) + " ";
        String key7 = res.getString(R.string.keyword_7) + " ";
        String key8 = res.getString(R.string.keyword_8);

        return mPref.getString(P_XWALLPAPER_KEYWORD, key1 + key2 + key3 + key4 + key5 + key6
                + key7 + key8);
    }

    public boolean setXWallpaperKeyword(String value) {
        setXWallpaperSettingChange(true);
        Editor editor = mPref.edit();
        editor.putString(P_XWALLPAPER_KEYWORD, value);
        return editor.commit();
    }

    public boolean setXWallpaperSettingChange(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_XWALLPAPER_SETTING_CHANGE, value);
        return editor.commit();
    }

    public boolean isXWallpaperSettingChange() {
        // Defaults to true, so a fresh install reports a change before any wallpaper setting is
        // written.
        return mPref.getBoolean(P_XWALLPAPER_SETTING_CHANGE, true);
    }

    public boolean isApplyThemeWallpaper() {
        return mPref.getBoolean(P_THEME_APPLY_WALLPAPER, true);
    }

    public boolean isApplyThemeAppIcon() {
        return mPref.getBoolean(P_THEME_APPLY_APP_ICON, true);
    }

    public int getThemeType() {
        // -1 means no theme has been stored.
        return mPref.getInt(P_THEME_TYPE, -1);
    }

    public String getThemePackage() {
        return mPref.getString(P_THEME_PACKAGE, null);
    }

    /**
     * Returns false without writing when the type matches and pkg is empty or equal ignoring case.
     * Example: with 1/"a.b" stored, setTheme(1, "A.B") and setTheme(1, null) both return false, so
     * a same-type call cannot clear the package, while setTheme(2, null) stores type 2 with a null
     * package.
     */
    public boolean setTheme(int type, String pkg) {
        if (getThemeType() == type && (TextUtils.isEmpty(pkg) || pkg.equalsIgnoreCase(getThemePackage()))) {
            return false;
        }

        // The snapshot is updated before commit, so it holds the requested values even when the
        // commit fails.
        sThemeType = type;
        Editor editor = mPref.edit();
        editor.putInt(P_THEME_TYPE, type);

        sThemePkg = pkg;
        editor.putString(P_THEME_PACKAGE, pkg);

        return editor.commit();
    }

    /**
     * An early return in setTheme caches nothing, so a matching stored theme still counts as
     * changed in a process that has not yet had a successful setTheme call.
     */
    public boolean isThemeChange() {
        int type = getThemeType();
        String pkg = getThemePackage();

        // Before any setTheme in this process the snapshot type is -1, so a stored type counts as
        // a change. A stored null package is the same as a null snapshot.
        return type != sThemeType || !(pkg == null ? sThemePkg == null : pkg.equalsIgnoreCase(sThemePkg));
    }

    /**
     * All menu-visibility flags default to true until the user turns them off.
     */
    public boolean isMenuShowAdd() {
        return mPref.getBoolean(P_MENU_SHOW_ADD, true);
    }

    public boolean isMenuShowWallpaper() {
        return mPref.getBoolean(P_MENU_SHOW_WALLPAPER, true);
    }

    public boolean isMenuShowSearch() {
        return mPref.getBoolean(P_MENU_SHOW_SEARCH, true);
    }

    public boolean isMenuShowNotifications() {
        return mPref.getBoolean(P_MENU_SHOW_NOTIFICATIONS, true);
    }

    public boolean isMenuShowSystemSettings() {
        return mPref.getBoolean(P_MENU_SHOW_SYSTEM_SETTINGS, true);
    }

    public boolean isMenuShowPreference() {
        return mPref.getBoolean(P_MENU_SHOW_AHOME_PREFENRENCE, true);
    }

    /**
     * The value is stored as a string and parsed, so non-numeric text throws
     * NumberFormatException. Out-of-range values fall back to count / 2; for example, with 3
     * screens a stored -1 gives 1, and with 4 screens a stored 7 gives 2.
     */
    public int getScreenMain() {
        String main = mPref.getString(P_SCREEN_MAIN, String.valueOf(DEFAULT_SCREEN_MAIN));
        int ret = Integer.valueOf(main);

        if (ret < 0 || ret >= getScreenCount()) {
            ret = getScreenCount() / 2;
        }

        return ret;
    }

    public int getScreenCount() {
        // Stored as a string, with a default of "3".
        String count = mPref.getString(P_SCREEN_COUNT, String.valueOf(DEFAULT_SCREEN_COUNT));

        return Integer.valueOf(count);
    }

    /**
     * No range check is done, and the value is written as a string to match the parsing in
     * getScreenCount.
     */
    public boolean setScreenCount(int count) {
        Editor editor = mPref.edit();
        editor.putString(P_SCREEN_COUNT, String.valueOf(count));
        return editor.commit();
    }

    public boolean isScreenScrollWallpaper() {
        return mPref.getBoolean(P_WALLPAPER_SCROLLING, true);
    }

    public boolean setStyle(String value) {
        Editor editor = mPref.edit();
        editor.putString(P_STYLE_STYLE, value);
        return editor.commit();
    }

    public String getStyle() {
        return mPref.getString(P_STYLE_STYLE, DOCK_STYLE_AHOME);
    }

    /**
     * The three visibility checks compare case-insensitively against different styles, so at most
     * one is true; an unknown style string makes all three false.
     */
    public boolean isDrawerHandlerVisible() {
        String style = getStyle();
        return DOCK_STYLE_ANDROID.equalsIgnoreCase(style);
    }

    public boolean isNewDockbarVisible() {
        String style = getStyle();
        return DOCK_STYLE_AHOME.equalsIgnoreCase(style);
    }

    public boolean isOldDockbarVisible() {
        String style = getStyle();
        return DOCK_STYLE_CLASSIC.equalsIgnoreCase(style);
    }

    public void setAsDefaultHome(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_SYSTEM_DEFAULT_HOME, value);
        editor.commit();
    }

    public boolean isAsDefaultHome() {
        // Defaults to true when never set.
        return mPref.getBoolean(P_SYSTEM_DEFAULT_HOME, true);
    }

    public String getScene() {
        return mPref.getString(P_SCENE, SCENE_HOME);
    }
    
    /* ---------------------------- private preference ---------------------------- */
    
    public boolean isShouldReloadItem() {
        // The reload flags default to false, so nothing reloads until a setter raises them.
        return mPref.getBoolean(P_PRIVATE_SHOULD_RELOAD_ITEM, false);
    }
    
    public void setShouldReloadItem(boolean reload) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_SHOULD_RELOAD_ITEM, reload);
        editor.commit();
    }

    public boolean isShouldReloadTheme() {
        return mPref.getBoolean(P_PRIVATE_SHOULD_RELOAD_THEME, false);
    }
    
    public void setShouldReloadTheme(boolean reload) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_SHOULD_RELOAD_THEME, reload);
        editor.commit();
    }
    
    public boolean isFirstRun() {
        // Stays true until setFirstRun(false) is committed.
        return mPref.getBoolean(P_PRIVATE_FIRST_RUN, true);
    }
    
    public void setFirstRun(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_FIRST_RUN, value);
        editor.commit();
    }
    
    public void setShowDockItemHits(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_SHOW_DOCK_ITEM_HITS, value);
        editor.commit();
    }
    
    public boolean isShowDockItemHits() {
        // Defaults to true until it is turned off.
        return mPref.getBoolean(P_PRIVATE_SHOW_DOCK_ITEM_HITS, true);
    }
    
    public void setSyncDatabase(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_SYNC_DATABASE, value);
        editor.commit();
    }
    
    public boolean getSyncDatabase() {
        // Defaults to true when never written.
        return mPref.getBoolean(P_PRIVATE_SYNC_DATABASE, true);
    }
    
    public boolean isShowHitsDialog() {
        // Defaults to true, so the dialog shows until it is disabled.
        return mPref.getBoolean(P_PRIVATE_SHOW_HITS_DIALOG, true);
    }
    
    /**
     * Unlike the other private setters, this one returns the commit result.
     */
    public boolean setShowHitsDialog(boolean value) {
        Editor editor = mPref.edit();
        editor.putBoolean(P_PRIVATE_SHOW_HITS_DIALOG, value);
        return editor.commit();
    }

}
