/*
 * Numbers the theme kinds in bands: package types fall strictly between 0 and 10, zip types
 * strictly between 10 and 20, and -1 marks none. getThemeType picks the 1.0 or 2.0 package type
 * from an installed package's version code.
 */
package com.galnovio.ahome.theme.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ThemeType {
	private static final int THEME_TYPE_PACKAGE = 0;
	private static final int THEME_TYPE_ZIP = 10;
	private static final int THEME_TYPE_OTHER = 20;

	public static final int THEME_TYPE_INVALID = -1;
	public static final int THEME_TYPE_AHOME_10_PACKAGE = THEME_TYPE_PACKAGE + 1;
	public static final int THEME_TYPE_AHOME_20_PACKAGE = THEME_TYPE_PACKAGE + 2;

	public static final int AHOME_THEME_20_VERSION_CODE = 2000;

	public static final int THEME_TYPE_AHOME_ZIP = THEME_TYPE_ZIP + 1;

	/**
	 * IS_PACKAGE(1) and IS_PACKAGE(2) are true; 0, 10 and -1 are false.
	 */
	public static final boolean IS_PACKAGE(int i) {
		return (i < THEME_TYPE_ZIP && i > THEME_TYPE_PACKAGE);
	}

	public static final boolean IS_ZIP(int i) {
		return (i < THEME_TYPE_OTHER && i > THEME_TYPE_ZIP);
	}

	/**
	 * A versionCode of 2000 or more gives 2 (2.0 package), and 1999 gives 1 (1.0 package). A
	 * package that is not installed gives -1.
	 */
	public static int getThemeType(PackageManager pacMan, String packageName) {
		int result = ThemeType.THEME_TYPE_INVALID;
		try {
			PackageInfo pckinfo;
			pckinfo = pacMan.getPackageInfo(packageName, 0);
			result = pckinfo.versionCode >= ThemeType.AHOME_THEME_20_VERSION_CODE ? ThemeType.THEME_TYPE_AHOME_20_PACKAGE
					: ThemeType.THEME_TYPE_AHOME_10_PACKAGE;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

}
