/*
 * Helpers that read content from another installed theme package: a font from its assets, and the
 * min_version and max_version strings that decide whether that package accepts this app's version
 * name. Both methods catch a missing package, log it and return their failure value (null or
 * false). Both are synchronized on the class, so calls run one at a time.
 */
package com.galnovio.ahome.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

public class ThemeUtils {

	private static final String MIN_VERSION = "min_version";
	private static final String MAX_VERSION = "max_version";

	/**
	 * Builds a context for the theme package, so its assets are searched for fontName rather than
	 * this app's assets.
	 */
	public synchronized static Typeface getTypeface(Context context, String packageName, String fontName) {
		Typeface typeface = null;
		try {
			Context fontApkContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assetManager = fontApkContext.getAssets();
			typeface = Typeface.createFromAsset(assetManager, fontName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ThemeManager.LOG_TAG, "can not find font pacakge", e);
		}
		return typeface;
	}

	public synchronized static boolean isSupportCurrentAhome(Context context, String packagename) {
		boolean result = false;
		try {
			PackageManager pacMan = context.getPackageManager();
			Resources resources = pacMan.getResourcesForApplication(packagename);
			// getIdentifier gives 0 when the package defines no such string, which leaves that
			// bound null.
			int max_version_id = resources.getIdentifier(MAX_VERSION, "string", packagename);
			int min_version_id = resources.getIdentifier(MIN_VERSION, "string", packagename);
			String max_version = null;
			if (max_version_id != 0) {
				max_version = resources.getString(max_version_id);
			}
			String min_version = null;
			if (min_version_id != 0) {
				min_version = resources.getString(min_version_id);
			}
			// A missing bound never rejects. Versions are compared part by part as numbers, so a
			// current "1.5" lies between "1.0.0" and "2.0.0", and "1.10" is above "1.9".
			String current_version = getCurrenVersionName(context, pacMan);
			// Bounds are inclusive: with min "1.0" and current "1.0.0", compareVersion returns 0
			// and the check passes. A null version name fails at once.
			result = current_version != null
					&& (min_version == null || compareVersion(min_version, current_version) <= 0)
					&& (max_version == null || compareVersion(current_version, max_version) <= 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ThemeManager.LOG_TAG, "can not find font pacakge", e);
		} catch (NumberFormatException e) {
			// A version part that is not a number, such as "3.0-beta" against "3.0.0", is not supported.
			Log.e(ThemeManager.LOG_TAG, "can not read the version", e);
		}
		return result;
	}

	/**
	 * Returns -1, 0 or 1 for a below, equal to or above b. Parts missing from the shorter string
	 * count as 0, so "2.1" against "2.1.0" compares 2=2, 1=1, then 0=0 and gives 0. A non-numeric
	 * or empty part makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reads the version name of this app itself, not of the theme package. It may be null when the
	 * app declares none, which the caller treats as unsupported.
	 */
	private static String getCurrenVersionName(Context context, PackageManager pacMan) throws PackageManager.NameNotFoundException {
		PackageInfo pckinfo = pacMan.getPackageInfo(context.getPackageName(), 0);
		String current_version = pckinfo.versionName;
		return current_version;
	}
}
