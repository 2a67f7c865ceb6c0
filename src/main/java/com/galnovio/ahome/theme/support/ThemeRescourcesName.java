/*
 * Holds the resource names a theme manager looks up, one public field per element, plus builders
 * for numbered wallpapers and per-app icons. Subclasses pick the names for one theme format by
 * assigning the fields in init, which the constructor calls.
 */
package com.galnovio.ahome.theme.support;

import android.content.Intent;

public abstract class ThemeRescourcesName {

	/**
	 * These defaults apply to any key that a subclass's init leaves unassigned.
	 */
	public String GRID_SELECTOR = "grid_selector";
	public String GRID_BACKGROUND = "grid_background_bitmap";
	public String HANDLE_ICON = "handle_icon_selector";
	public String HANDLE = "handle_selector";

	public String DELETE_ZONE_NEW_SELECTOR = "delete_zone_new_selector";
	public String DELETE_ZONE_OLD_SELECTOR = "delete_zone_old_selector";

	public String SHORTCUT_SELECTOR = "shortcut_selector";

	public String NEW_DOCK_BACKGROUND = "new_dock_background_selector";
	public String OLD_DOCK_BACKGROUND = "old_dock_background";
	public String OLD_DOCK_SELECTOR = "old_dock_selector";

	public String FOLDER = "ic_launcher_folder";
	public String FOLDER_OPEN = "ic_launcher_folder_open";

	public String WALLPAPER_DEFAULT = "wallpaper_1";

	public String FAST_BTN_HOME = "fast_btn_home";
	public String FAST_BTN_ALL_APPS = "fast_btn_all_apps";
	public String FAST_BTN_BROWSER = "fast_btn_browser";
	public String FAST_BTN_CONTACT = "fast_btn_contact";
	public String FAST_BTN_DIAL = "fast_btn_dial";
	public String FAST_BTN_GMAIL = "fast_btn_gmail";
	public String FAST_BTN_MAIL = "fast_btn_mail";
	public String FAST_BTN_MAP = "fast_btn_map";
	public String FAST_BTN_MARKET = "fast_btn_market";
	public String FAST_BTN_SETTINGS = "fast_btn_settings";
	public String FAST_BTN_SMS = "fast_btn_sms";
	public String TIPS = "tips";
	public String NOTIFY_DIVIDER = "notify_divider";
	public String NOTIFY_BAR = "notify_bar";

	public String PREVIEW_1 = "preview_1";
	public String PREVIEW_2 = "preview_2";
	public String PREVIEW_3 = "preview_3";
	public String DESCRIPTION = "description";
	public String AUTHOR = "author";

	/**
	 * init runs here, after these field initializers but before any subclass field initializers. A
	 * subclass instance field with an initializer would therefore overwrite what its init set, and
	 * init must not rely on subclass state.
	 */
	public ThemeRescourcesName() {
		init();
	}

	public abstract void init();

	/**
	 * Builds the name of the i-th wallpaper; WALLPAPER_SMALL gives its small variant.
	 */
	public abstract String WALLPAPER(int i);

	public abstract String WALLPAPER_SMALL(int i);

	/**
	 * The subclasses here return null for a null intent or for one without a component.
	 */
	public abstract String APP_ICON_NAME(Intent intent);

}
