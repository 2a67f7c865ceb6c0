/*
 * Reads resources of another app, named either by an installed package name or by the file path of
 * an APK archive. Most lookups follow one path: getPackageInfoP resolves the PackageInfo,
 * getResourcesP turns it into a Resources object, getIdentifier maps the name and type to an id,
 * and a typed getter loads the item. Failures are logged and returned as null rather than thrown.
 * getPackageInfo is the exception and passes NameNotFoundException to the caller.
 */
package com.galnovio.ahome.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * 从其它apk安装包中读取相应的资源
 */
public class ResourcesUtils {
	private final static String LOG_TAG = ResourcesUtils.class.getSimpleName();

	/**
	 * These type names go to getIdentifier and match resource folder names; for example the name
	 * "title" with type "string" finds the string resource title.
	 */
	private static final String RESOURCES_TYPE_DRAWABLE = "drawable";
	private static final String RESOURCES_TYPE_STRING = "string";
	private static final String RESOURCES_TYPE_RAW = "raw";
	private static final String RESOURCES_TYPE_XML = "xml";

	public static String getString(PackageManager pm, String appPackageName,
			String resourceName) {
		// TextUtils.isEmpty is true for both null and "", so either value stops the method before
		// any package lookup.
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			// The package name comes from pkgInfo, not from the argument, because for an archive
			// the argument is a file path; getIdentifier returns 0 when no resource of that name
			// and type exists.
			int id = resources.getIdentifier(resourceName,
					RESOURCES_TYPE_STRING, pkgInfo.packageName);
			if (id != 0) {
				return resources.getString(id);
			} else {
				Log.w(LOG_TAG, "can not find the String resources:"
						+ resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the String resources:" + resourceName,
					e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the String resources:" + resourceName,
					e);
		}
		// Every failure path returns null.
		return null;
	}

	/**
	 * Same lookup as the plain getString, but the found text is used as a format pattern; for
	 * example "%1$d items" with the argument 3 gives "3 items".
	 */
	public static String getString(PackageManager pm, String appPackageName,
			String resourceName, Object... formatArgs) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			int id = resources.getIdentifier(resourceName,
					RESOURCES_TYPE_STRING, pkgInfo.packageName);
			if (id != 0) {
				return resources.getString(id, formatArgs);
			} else {
				Log.w(LOG_TAG, "can not find the string resources:"
						+ resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the string resources:" + resourceName,
					e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the string resources:" + resourceName,
					e);
		}
		return null;
	}

	public static Drawable getDrawable(PackageManager pm,
			String appPackageName, String resourceName) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		Drawable drawable = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			int id = resources.getIdentifier(resourceName,
					RESOURCES_TYPE_DRAWABLE, pkgInfo.packageName);
			if (id != 0) {
				// The drawable variable stays null and is returned only on the paths that find
				// nothing or catch an exception.
				return resources.getDrawable(id);
			} else {
				Log.w(LOG_TAG, "can not find the drawable resources:"
						+ resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the drawable resources:"
					+ resourceName, e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the drawable resources:"
					+ resourceName, e);
		}
		return drawable;
	}

	/**
	 * Opens a raw resource of the other package as a stream; the caller owns it and has to close
	 * it.
	 */
	public static InputStream getRawResources(PackageManager pm,
			String appPackageName, String resourceName) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		InputStream is = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			int id = resources.getIdentifier(resourceName, RESOURCES_TYPE_RAW,
					pkgInfo.packageName);
			if (id != 0) {
				return resources.openRawResource(id);
			} else {
				Log.w(LOG_TAG, "can not find the raw resources:" + resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the raw resources:" + resourceName, e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the String resources:" + resourceName,
					e);
		}
		return is;
	}

	public static XmlResourceParser getAnimation(PackageManager pm,
			String appPackageName, String resourceName) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		XmlResourceParser parser = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			// The type name "anim" is written inline here, while the other lookups use the
			// constants above.
			int id = resources.getIdentifier(resourceName, "anim",
					pkgInfo.packageName);
			if (id != 0) {
				return resources.getAnimation(id);
			} else {
				Log.w(LOG_TAG, "can not find the animation resources:"
						+ resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the animation resources:"
					+ resourceName, e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the String resources:" + resourceName,
					e);
		}
		return parser;
	}

	/**
	 * Returns the asset manager of a package or archive; no identifier lookup happens, so only
	 * NameNotFoundException is caught.
	 */
	public static AssetManager getAssets(PackageManager pm,
			String appPackageName) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		Resources resource;
		try {
			// getPackageInfoP runs first, so for an archive path the source directories are set
			// before the resources are built.
			resource = getResourcesP(pm, getPackageInfoP(pm, appPackageName));
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG,
					"can not find the Asset resources:" + appPackageName, e);
			return null;
		}
		return resource.getAssets();
	}

	/**
	 * Returns a parser over a compiled XML resource of the other package; the caller should close
	 * it when done.
	 */
	public static XmlResourceParser getXml(PackageManager pm,
			String appPackageName, String resourceName) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		XmlResourceParser parser = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, appPackageName);
			Resources resources = getResourcesP(pm, pkgInfo);

			int id = resources.getIdentifier(resourceName, RESOURCES_TYPE_XML,
					pkgInfo.packageName);
			if (id != 0) {
				return resources.getXml(id);
			} else {
				Log.w(LOG_TAG, "can not find the xml resources:" + resourceName);
			}
		} catch (NotFoundException e) {
			Log.e(LOG_TAG, "can not find the xml resources:" + resourceName, e);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find the xml resources:" + resourceName, e);
		}

		return parser;
	}

	/**
	 * Loads a font from another package's assets; fontPath is relative to the assets root, for
	 * example "fonts/a.ttf".
	 */
	public static Typeface getTypeface(Context context, String appPackageName,
			String fontPath) {
		if (TextUtils.isEmpty(appPackageName)) {
			return null;
		}

		Typeface tf = null;
		try {
			// Unlike the PackageManager-based methods, this reaches the assets by creating a
			// context for the package by name.
			Context ctx = context.createPackageContext(appPackageName,
					Context.CONTEXT_IGNORE_SECURITY);
			AssetManager mgr = ctx.getAssets();

			tf = Typeface.createFromAsset(mgr, fontPath);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "can not find font", e);
		}

		return tf;
	}

	public static String getApplicationLabel(PackageManager pm, String packageName){
		if(TextUtils.isEmpty(packageName)){
			return null;
		}
		
		String label = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, packageName);
			// For an archive, getPackageInfoP has set sourceDir, which lets PackageManager read
			// the label from the file itself.
			label = pm.getApplicationLabel(pkgInfo.applicationInfo).toString();
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		return label;
	}

	public static Drawable getApplicationIcon(PackageManager pm,
			String packageName) {
		if(TextUtils.isEmpty(packageName)){
			return null;
		}
		
		Drawable icon = null;
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, packageName);
			// As with the label, the icon of an archive is read through the source directory set
			// by getPackageInfoP.
			icon = pm.getApplicationIcon(pkgInfo.applicationInfo);
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		return icon;
	}
	
	/**
	 * Public variant of getPackageInfoP with the same branching; it lets NameNotFoundException
	 * reach the caller and leaves archive info with the source directory fields as parsed.
	 */
	public static PackageInfo getPackageInfo(PackageManager pm,
			String packageName) throws NameNotFoundException {
		// A path that exists on disk is treated as an APK archive, and anything else as an
		// installed package name; for example "/sdcard/x.apk" versus "com.example.app".
		boolean isLocal = new File(packageName).exists();

		PackageInfo pkgInfo;
		if (isLocal) {
			// getPackageArchiveInfo returns null when the file cannot be parsed as a package,
			// which is turned into NameNotFoundException so callers handle both cases with one
			// catch.
			pkgInfo = pm.getPackageArchiveInfo(packageName, 0);
			if (pkgInfo == null) {
				throw new NameNotFoundException(
						"can not find the packageName :" + packageName);
			}
		} else {
			// For an installed name, PackageManager itself throws NameNotFoundException when no
			// such package exists.
			pkgInfo = pm.getPackageInfo(packageName, 0);
		}
		return pkgInfo;
	}

	private static PackageInfo getPackageInfoP(PackageManager pm,
			String packageName) throws NameNotFoundException {
		// The same rule as getPackageInfo: an existing file is an archive, anything else is a
		// package name.
		boolean isLocal = new File(packageName).exists();

		PackageInfo pkgInfo;
		if (isLocal) {
			pkgInfo = pm.getPackageArchiveInfo(packageName, 0);
			if (pkgInfo == null) {
				throw new NameNotFoundException(
						"can not find the packageName :" + packageName);
			}
			// An archive's info does not say where it lies; its resources are read from the file.
			pkgInfo.applicationInfo.sourceDir = packageName;
			pkgInfo.applicationInfo.publicSourceDir = packageName;
		} else {
			pkgInfo = pm.getPackageInfo(packageName, 0);
		}
		return pkgInfo;
	}

	/**
	 * Any failure while building the Resources object becomes a NameNotFoundException that carries
	 * only the original message, so callers catch a single type.
	 */
	private static Resources getResourcesP(PackageManager pm, PackageInfo pkgInfo) throws NameNotFoundException {
		try {
			return pm.getResourcesForApplication(pkgInfo.applicationInfo);
		} catch (Exception e) {
			throw new NameNotFoundException("getResourcesP:" + e.getMessage());
		}
	}
	
	/**
	 * Returns the other package's Resources, or null when the package or archive cannot be
	 * resolved; no message is logged.
	 */
	public static Resources getResources(PackageManager pm, String packageName){
		try {
			PackageInfo pkgInfo = getPackageInfoP(pm, packageName);
			return pm.getResourcesForApplication(pkgInfo.applicationInfo);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
	
}
