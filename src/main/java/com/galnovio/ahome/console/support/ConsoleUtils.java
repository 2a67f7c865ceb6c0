/*
 * Builds paths under an aHome folder in external storage, for the theme and widget subfolders,
 * either as the folder path ending in a separator or as the full path of an item's fileName. For
 * example, an item with fileName "Blue.apk" gives <external storage>/aHome/theme/Blue.apk from
 * getThemeFileName.
 */
package com.galnovio.ahome.console.support;

import com.galnovio.ahome.utils.AndroidSystemUtils;

import java.io.File;

public class ConsoleUtils {
	public static String getThemeFileName(final Item item) {
		return AndroidSystemUtils.GetExternalStorageDirectory() + File.separator + "aHome"
				+ File.separator + "theme" + File.separator + item.fileName;
	}

	public static String getWidgetFileName(final Item item) {
		return AndroidSystemUtils.GetExternalStorageDirectory() + File.separator + "aHome"
				+ File.separator + "widget" + File.separator + item.fileName;
	}

	public static String getThemeFilePath() {
		return AndroidSystemUtils.GetExternalStorageDirectory() + File.separator + "aHome"
				+ File.separator + "theme" + File.separator;
	}

	public static String getWidgetFilePath() {
		return AndroidSystemUtils.GetExternalStorageDirectory() + File.separator + "aHome"
				+ File.separator + "widget" + File.separator;
	}
}
