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
	 * Loads a font from another installed package's assets; returns null when that package is not
	 * installed.
	 */
	public synchronized static Typeface getTypeface(Context context, String packageName, String fontName) {
		Typeface mTypeface = null;
		try {
			Context fontApkContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			AssetManager assetManager = fontApkContext.getAssets();
			mTypeface = Typeface.createFromAsset(assetManager, fontName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ThemeManager.LOG_TAG, "can not find font pacakge", e);
		}
		return mTypeface;
	}

	/**
	 * True when this app's version name lies between the theme package's min_version and
	 * max_version string resources; false if that package is not installed.
	 */
	public synchronized static boolean isSupportCurrentAhome(Context context, String packagename) {
		boolean result = false;
		try {
			PackageManager pacMan = context.getPackageManager();
			Resources resources = pacMan.getResourcesForApplication(packagename);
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
			// A missing bound never rejects: max defaults to Integer.MAX_VALUE and min to -1.
			int max_version_code = Integer.MAX_VALUE;
			if (max_version != null) {
				// Dots are dropped before parsing: "1.0.0" gives 100 and "2.0.0" gives 200, so a
				// current "1.5.2" (152) lies between them.
				max_version_code = Integer.valueOf(max_version.replaceAll("\\.", ""));
			}
			int min_version_code = -1;
			if (min_version != null) {
				min_version_code = Integer.valueOf(min_version.replaceAll("\\.", ""));
			}
			int current_version_code = Integer.valueOf(getCurrenVersionName(context, pacMan).replaceAll("\\.", ""));
			result = (min_version_code <= current_version_code) && (current_version_code <= max_version_code);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ThemeManager.LOG_TAG, "can not find font pacakge", e);
		}
		return result;
	}

	private static String getCurrenVersionName(Context context, PackageManager pacMan) throws PackageManager.NameNotFoundException {
		PackageInfo pckinfo = pacMan.getPackageInfo(context.getPackageName(), 0);
		String current_version = pckinfo.versionName;
		return current_version;
	}
}
