/*
 * Maps the shared resource keys to the names used by 1.0-format theme packages. init overwrites
 * the base defaults for the keys it lists, such as drawer_bg for the grid background and a single
 * delete_zone_selector for both delete zones. It leaves the fast-button, tips and notification
 * keys at their base values.
 */
package com.galnovio.ahome.theme.support;

import android.content.ComponentName;
import android.content.Intent;

public class AHomeTheme10RescourcesName extends ThemeRescourcesName {
	@Override
	public void init() {
		GRID_SELECTOR = "grid_selector";
		GRID_BACKGROUND = "drawer_bg";
		HANDLE_ICON = "handle_icon";
		HANDLE = "handle";

		DELETE_ZONE_NEW_SELECTOR = "delete_zone_selector";
		DELETE_ZONE_OLD_SELECTOR = "delete_zone_selector";

		SHORTCUT_SELECTOR = "shortcut_selector";

		NEW_DOCK_BACKGROUND = "new_dock_background";
		OLD_DOCK_BACKGROUND = "dock_bg";
		OLD_DOCK_SELECTOR = "old_dock_selector";

		FOLDER = "folder";
		FOLDER_OPEN = "folder_open";

		// Unlike the 2.0 mapping, the default wallpaper is plain "wallpaper", not WALLPAPER(1).
		WALLPAPER_DEFAULT = "wallpaper";

		PREVIEW_1 = "preview_1";
		PREVIEW_2 = "preview_2";
		PREVIEW_3 = "preview_3";
		DESCRIPTION = "description";
		AUTHOR = "author";
	}

	@Override
	public String WALLPAPER(int index) {
		String result = "wallpaper_" + index;
		return result;
	}

	@Override
	public String WALLPAPER_SMALL(int index) {
		String result = "wallpaper_" + index + "_small";
		return result;
	}

	/**
	 * Only an explicit component gives a name: package com.example.app with class
	 * com.example.app.Main yields com_example_app_com_example_app_main. A null intent, or one with
	 * no component, returns null.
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

	/**
	 * Fixed drawable names for the tray handle states, held as shared constants rather than as
	 * fields that init assigns.
	 */
	public static final String HANDLE_ICON_EXPAND = "ic_tray_expand";

	public static final String HANDLE_ICON_COLLAPSE = "ic_tray_collapse";
	public static final String HANDLE_SELECTED = "tray_handle_selected";
	public static final String HANDLE_NORMAL = "tray_handle_normal";
	public static final String HANDLE_PRESSED = "tray_handle_pressed";
}
