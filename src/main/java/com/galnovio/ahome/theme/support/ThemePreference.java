/*
 * Tracks the chosen theme in two places: the default SharedPreferences, under PrefManager's type
 * and package keys, and the static fields for the running process. isThemeChange compares the
 * stored pair with the in-memory pair, and setTheme updates both. All methods synchronize on the
 * class.
 */
package com.galnovio.ahome.theme.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galnovio.ahome.preference.PrefManager;

public class ThemePreference {

	/**
	 * These start as INVALID and null, so after a process start a stored theme reports a change
	 * until setTheme runs. With nothing stored, both sides match and no change is reported.
	 */
	public static int sCurrenThemeType = ThemeType.THEME_TYPE_INVALID;
	public static String sCurrenThemePackage = null;

	public static synchronized boolean isThemeChange(Context context) {
		int compareType = ThemePreference.getThemeType(context);
		String compareThemePackage = ThemePreference.getThemePackage(context);
		boolean isDiffType = compareType != sCurrenThemeType;
		boolean isDiffPakcage = !TextUtils.equals(compareThemePackage, sCurrenThemePackage);
		return isDiffType || isDiffPakcage;
	}

	public static synchronized void setTheme(Context context, int type, String packageName) {
		String oldPakcge = ThemePreference.getThemePackage(context);
		// The package is compared, ignoring case, with the stored value, but the type is compared
		// with the in-memory one. So after a restart the first call writes even for the same
		// theme. A null or empty package with an unchanged type writes nothing.
		if ((!TextUtils.isEmpty(packageName) && !packageName.equalsIgnoreCase(oldPakcge)) || type != sCurrenThemeType) {
			sCurrenThemePackage = packageName;
			sCurrenThemeType = type;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(PrefManager.P_THEME_TYPE, type);
			editor.putString(PrefManager.P_THEME_PACKAGE, packageName);
			// commit writes synchronously, so a following getThemeType sees the new values.
			editor.commit();
		}
	}

	public static synchronized int getThemeType(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int result = pref.getInt(PrefManager.P_THEME_TYPE, ThemeType.THEME_TYPE_INVALID);
		return result;
	}

	public static synchronized String getThemePackage(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String result = pref.getString(PrefManager.P_THEME_PACKAGE, null);
		return result;
	}

}
