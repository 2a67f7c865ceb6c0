/*
 * Keeps one process-wide theme manager and themes view trees through it. The static getInstance
 * and getDefault calls share instance, mThemeType and mThemePackage under the mLock monitor. The
 * manager is rebuilt only when the requested type or package differs from the cached one. The
 * preference-based getInstance first reads both values from PrefManager. Subclasses supply the
 * lookups of drawables, fonts, XML, raw streams and strings by resource name, and applyThemeToView
 * hands this manager and its resource-name table to each IThemable view in a tree.
 */
package com.galnovio.ahome.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.theme.support.ThemeRescourcesName;
import com.galnovio.ahome.theme.support.ThemeType;

import java.io.InputStream;

public abstract class ThemeManager {

	protected static final String LOG_TAG = "ThemeManager";
	private static final String mLock = "lock";
	protected static String mThemePackage;
	private static ThemeManager instance = null;
	/**
	 * Type of the cached instance; it starts as THEME_TYPE_INVALID (-1), so no real type matches
	 * before the first build.
	 */
	protected static int mThemeType = ThemeType.THEME_TYPE_INVALID;
	protected Context mContext;
	protected ThemeRescourcesName mThemeRescourcesName;

	public static ThemeManager getInstance(Context context, int type, String pkg) throws ThemeException {
		synchronized (mLock) {
			// A package that differs only in case reuses the cache. Once an instance exists with
			// the same type, pkg must not be null, because equalsIgnoreCase is called on it.
			if (instance == null || type != mThemeType || !pkg.equalsIgnoreCase(mThemePackage)) {
				if (type == ThemeType.THEME_TYPE_AHOME_20_PACKAGE) {
					instance = new PackageThemeManager(context, pkg);
					mThemeType = type;
					mThemePackage = pkg;
				} else if (type == ThemeType.THEME_TYPE_AHOME_10_PACKAGE) {
					instance = new AHomeTheme10Manager(context, pkg);
					mThemeType = type;
					mThemePackage = pkg;
				} else {
					// An unsupported type, such as THEME_TYPE_INVALID, returns null and leaves the
					// previous instance, type and package untouched.
					return null;
				}
			}
		}
		return instance;
	}

	public static ThemeManager getInstance(Context context) {
		PrefManager prefMgr = PrefManager.getInstance(context.getApplicationContext());
		int themeType = prefMgr.getThemeType();
		String themePkg = prefMgr.getThemePackage();
		ThemeManager result = null;
		// A ThemeException from building the manager is swallowed, so callers get null for that
		// case as well as for an unsupported stored type.
		try {
			result = getInstance(context, themeType, themePkg);
		} catch (ThemeException e) {
		}
		return result;
	}

	/**
	 * Always replaces the cache with a 2.0-style manager over this app's own package, so a later
	 * getInstance for any other type or package rebuilds it again.
	 */
	public static ThemeManager getDefault(Context context) {
		synchronized (mLock) {
			mThemeType = ThemeType.THEME_TYPE_AHOME_20_PACKAGE;
			mThemePackage = context.getPackageName();
			instance = new PackageThemeManager(context, mThemePackage);
		}
		return instance;
	}

	/**
	 * Themes depth first: a view that is both IThemable and a ViewGroup gets applyTheme before its
	 * children, and the recursion goes as deep as the view tree.
	 */
	public void applyThemeToView(View view) {
		if (view instanceof IThemable) {
			IThemable themable = (IThemable) view;
			themable.applyTheme(this, getThemeRescourcesName());
		}
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view;
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View child = parent.getChildAt(i);
				applyThemeToView(child);
			}
		}
	}

	/**
	 * Lookups take resource names, such as the values held by getThemeRescourcesName, so the same
	 * key can map to a different name per theme format.
	 */
	public abstract Resources getResources();

	public abstract AssetManager getAssets();

	public abstract ThemeRescourcesName getThemeRescourcesName();

	public abstract Drawable getDrawable(String resourceName);

	public abstract Typeface getTypeface(String resourceName);

	public abstract XmlResourceParser getXml(String resourceName);

	public abstract XmlResourceParser getAnimation(String resourceName);

	public abstract InputStream getRawResources(String resourceName);

	public abstract String getString(String resourceName);

	public abstract String getString(String resourceName, Object... args);

}
