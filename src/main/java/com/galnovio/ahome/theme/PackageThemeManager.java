/*
 * Serves theme resources from another installed package by resolving names at run time with
 * getIdentifier against that package's Resources. The constructor stores the package and loads its
 * Resources; if the package is not installed, it restores the previous package name and throws
 * ThemeException. Each getter targets one resource type and returns null after logging when the
 * name is unknown. Unlike AHomeTheme10Manager, it builds no composite drawables, and it reports
 * the AHomeTheme20RescourcesName table.
 */
package com.galnovio.ahome.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galnovio.ahome.theme.support.AHomeTheme20RescourcesName;
import com.galnovio.ahome.theme.support.ThemeRescourcesName;

import java.io.InputStream;

public class PackageThemeManager extends ThemeManager {

    private static final String RESOURCES_TYPE_DRAWABLE = "drawable";
    private static final String RESOURCES_TYPE_STRING = "string";
    private static final String RESOURCES_TYPE_RAW = "raw";
    private static final String RESOURCES_TYPE_ANIM = "anim";
    private static final String RESOURCES_TYPE_XML = "xml";

    private Resources mResources;

    /**
     * Protected, so instances are created from this package or from a subclass.
     */
    protected PackageThemeManager(Context context, String themePackage) {

        this.mContext = context;
        // Saved so the catch block can put it back if the package cannot be loaded.
        String previousPackage = mThemePackage;
        this.mThemePackage = themePackage;

        try {
            initThemeManager();
        } catch (PackageManager.NameNotFoundException e) {
            // The shared package goes back to the one the cached manager still reads.
            mThemePackage = previousPackage;

            throw new ThemeException("can not find theme package:" + themePackage);
        }

    }

    protected void initThemeManager() throws PackageManager.NameNotFoundException {

        PackageManager pm = mContext.getPackageManager();
        // Throws NameNotFoundException for an uninstalled package, which the constructor turns
        // into ThemeException.
        mResources = pm.getResourcesForApplication(mThemePackage);

    }

    @Override
    public ThemeRescourcesName getThemeRescourcesName() {
        // A new name table is built on every call, so two calls never return the same object.
        return new AHomeTheme20RescourcesName();
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public Drawable getDrawable(String resourceName) {

        // There is no empty-name check here: the name goes straight to getIdentifier, and a result
        // of 0 leads to a warning and null.
        Resources resources = mResources;

        try {
            int resId = resources.getIdentifier(resourceName, RESOURCES_TYPE_DRAWABLE,
                    mThemePackage);
            if (resId != 0) {
                return resources.getDrawable(resId);
            } else {
                Log.w(LOG_TAG, "can not find the drawable resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the drawable resources:" + resourceName, e);
        }

        return null;
    }

    @Override
    public String getString(String resourceName) {

        Resources resources = mResources;

        try {
            int resId = resources
                    .getIdentifier(resourceName, RESOURCES_TYPE_STRING, mThemePackage);
            if (resId != 0) {
                return resources.getString(resId);
            } else {
                Log.w(LOG_TAG, "can not find the string resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the string resources:" + resourceName, e);
        }

        return null;
    }

    @Override
    public String getString(String resourceName, Object... formatArgs) {

        Resources resources = mResources;

        try {
            int resId = resources
                    .getIdentifier(resourceName, RESOURCES_TYPE_STRING, mThemePackage);
            if (resId != 0) {
                // formatArgs fill the format specifiers of the theme's string.
                return resources.getString(resId, formatArgs);
            } else {
                Log.w(LOG_TAG, "can not find the string resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the string resources:" + resourceName, e);
        }

        return null;
    }

    @Override
    public InputStream getRawResources(String resourceName) {

        Resources resources = mResources;

        try {
            int resId = resources.getIdentifier(resourceName, RESOURCES_TYPE_RAW, mThemePackage);
            if (resId != 0) {
                // The caller receives an open stream and is responsible for closing it.
                return resources.openRawResource(resId);
            } else {
                Log.w(LOG_TAG, "can not find the raw resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the raw resources:" + resourceName, e);
        }

        return null;
    }

    @Override
    public XmlResourceParser getAnimation(String resourceName) {

        Resources resources = mResources;

        try {
            int resId = resources.getIdentifier(resourceName, RESOURCES_TYPE_ANIM, mThemePackage);
            if (resId != 0) {
                // Returns a parser over the anim resource, not a built Animation.
                return resources.getAnimation(resId);
            } else {
                Log.w(LOG_TAG, "can not find the animation resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the animation resources:" + resourceName, e);
        }

        return null;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    @Override
    public XmlResourceParser getXml(String resourceName) {

        Resources resources = mResources;

        try {
            int resId = resources.getIdentifier(resourceName, RESOURCES_TYPE_XML, mThemePackage);
            if (resId != 0) {
                return resources.getXml(resId);
            } else {
                Log.w(LOG_TAG, "can not find the xml resources:" + resourceName);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "can not find the xml resources:" + resourceName, e);
        }

        return null;

    }

    @Override
    public Typeface getTypeface(String fontPath) {

        Typeface typeface = null;

        try {

            // The font is read from the theme package's assets through a package context, with
            // fontPath relative to its assets folder; an uninstalled package is logged and yields
            // null.
            Context themeContext = mContext.createPackageContext(mThemePackage,
                    Context.CONTEXT_IGNORE_SECURITY);
            AssetManager assets = themeContext.getAssets();

            typeface = Typeface.createFromAsset(assets, fontPath);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "can not find font", e);
        }

        return typeface;
    }

}
