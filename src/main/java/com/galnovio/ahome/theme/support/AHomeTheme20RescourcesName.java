/*
 * Maps the shared resource keys to the names used by 2.0-format theme packages. Every value that
 * init assigns equals the base class initializer, so the mapping is spelled out here and stays
 * fixed even if a base default changes. Wallpaper and app icon names are built the same way as in
 * the 1.0 mapping.
 */
package com.galnovio.ahome.theme.support;

import android.content.ComponentName;
import android.content.Intent;

public class AHomeTheme20RescourcesName extends ThemeRescourcesName {
	@Override
	public void init() {
		GRID_SELECTOR = "grid_selector";
		GRID_BACKGROUND = "grid_background_bitmap";
		HANDLE_ICON = "handle_icon_selector";
		HANDLE = "handle_selector";

		DELETE_ZONE_NEW_SELECTOR = "delete_zone_new_selector";
		DELETE_ZONE_OLD_SELECTOR = "delete_zone_old_selector";

		SHORTCUT_SELECTOR = "shortcut_selector";

		NEW_DOCK_BACKGROUND = "new_dock_background_selector";
		OLD_DOCK_BACKGROUND = "old_dock_background";
		OLD_DOCK_SELECTOR = "old_dock_selector";

		FOLDER = "ic_launcher_folder";
		FOLDER_OPEN = "ic_launcher_folder_open";

		// Equals WALLPAPER(1), so the default wallpaper is the first numbered one.
		WALLPAPER_DEFAULT = "wallpaper_1";

		PREVIEW_1 = "preview_1";
		PREVIEW_2 = "preview_2";
		PREVIEW_3 = "preview_3";
		DESCRIPTION = "description";
		AUTHOR = "author";

		FAST_BTN_HOME = "fast_btn_home";
		FAST_BTN_ALL_APPS = "fast_btn_all_apps";
		FAST_BTN_BROWSER = "fast_btn_browser";
		FAST_BTN_CONTACT = "fast_btn_contact";
		FAST_BTN_DIAL = "fast_btn_dial";
		FAST_BTN_GMAIL = "fast_btn_gmail";
		FAST_BTN_MAIL = "fast_btn_mail";
		FAST_BTN_MAP = "fast_btn_map";
		FAST_BTN_MARKET = "fast_btn_market";
		FAST_BTN_SETTINGS = "fast_btn_settings";
		FAST_BTN_SMS = "fast_btn_sms";
		TIPS = "tips";
		NOTIFY_DIVIDER = "notify_divider";
		NOTIFY_BAR = "notify_bar";
	}

	@Override
	public String WALLPAPER(int index) {
		String result = "wallpaper_" + index;
		return result;
	}

	/**
	 * For index 2 this gives wallpaper_2_small, the small variant of WALLPAPER(2).
	 */
	@Override
	public String WALLPAPER_SMALL(int index) {
		String result = "wallpaper_" + index + "_small";
		return result;
	}

	/**
	 * Dots in the package and class names become underscores and the result is lower-cased, so
	 * class com.example.app.Main in package com.example.app yields
	 * com_example_app_com_example_app_main. A missing component gives null.
	 */
	@Override
	public String APP_ICON_NAME(Intent intent) {
		String k = null;
		if (intent != null) {
			ComponentName componentName = intent.getComponent();
			if (componentName != null) {
				String packageName = componentName.getPackageName().replaceAll("\\.", "_");
				String className = componentName.getClassName().replaceAll("\\.", "_");
				k = (packageName + "_" + className).toLowerCase();
			}
		}
		return k;
	}

}
