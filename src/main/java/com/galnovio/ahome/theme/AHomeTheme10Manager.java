/*
 * Serves theme resources from another installed package by looking them up by name in that
 * package's Resources. The constructor records the package and loads its Resources through
 * PackageManager; if the package is not installed, it restores the previous package name and
 * throws ThemeException. Each getter resolves a name with getIdentifier for one resource type, and
 * returns null after logging when the identifier is 0 or the lookup throws. getDrawable also
 * builds two composite drawables, the handle icon and the handle, out of several named images.
 */
package com.galnovio.ahome.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.galnovio.ahome.theme.support.AHomeTheme10RescourcesName;
import com.galnovio.ahome.theme.support.ThemeRescourcesName;

import java.io.InputStream;

public class AHomeTheme10Manager extends ThemeManager {

    private static final String RESOURCES_TYPE_DRAWABLE = "drawable";
    private static final String RESOURCES_TYPE_STRING = "string";
    private static final String RESOURCES_TYPE_RAW = "raw";
    private static final String RESOURCES_TYPE_ANIM = "anim";
    private static final String RESOURCES_TYPE_XML = "xml";

    /**
     * Resources of the theme package, set by initThemeManager; every getter reads it, and the
     * constructor throws rather than leave it unset.
     */
    private Resources mResources;

    /**
     * One name table per manager; getThemeRescourcesName returns it, and getDrawable checks it for
     * the composite names.
     */
    private AHomeTheme10RescourcesName mThemeRescourcesName = new AHomeTheme10RescourcesName();

    public AHomeTheme10Manager(Context context, String themePackage) {
        
        this.mContext = context;
        // The old value is kept so that a failed lookup can put it back before the exception
        // leaves the constructor.
        String previousPackage = mThemePackage;
        this.mThemePackage = themePackage;

        try {
            initThemeManager();
        } catch (PackageManager.NameNotFoundException e) {
            // The shared package goes back to the one the cached manager still reads.
            mThemePackage = previousPackage;

            // Wraps the checked exception in the unchecked ThemeException, so callers need no
            // throws clause; the original exception is not attached as the cause.
            throw new ThemeException("can not find theme package:" + themePackage);
        }

    }

    protected void initThemeManager() throws PackageManager.NameNotFoundException {

        PackageManager pm = mContext.getPackageManager();
        // getResourcesForApplication throws NameNotFoundException when the package is not
        // installed, which the constructor turns into ThemeException.
        mResources = pm.getResourcesForApplication(mThemePackage);

    }

    @Override
    public ThemeRescourcesName getThemeRescourcesName() {
        return mThemeRescourcesName;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public Drawable getDrawable(String resourceName) {

        // An empty or null name returns null without a lookup.
        if (!TextUtils.isEmpty(resourceName)) {

            // HANDLE_ICON and HANDLE are assembled here rather than looked up directly; if any
            // part is missing, the composite is null.
            if (mThemeRescourcesName.HANDLE_ICON.equals(resourceName)) {

                return getTransitionDrawable(AHomeTheme10RescourcesName.HANDLE_ICON_EXPAND,
                        AHomeTheme10RescourcesName.HANDLE_ICON_COLLAPSE);

            } else if (mThemeRescourcesName.HANDLE.equals(resourceName)) {

                return getStateListDrawable(AHomeTheme10RescourcesName.HANDLE_NORMAL,
                        AHomeTheme10RescourcesName.HANDLE_PRESSED,
                        AHomeTheme10RescourcesName.HANDLE_SELECTED);

            } else {

                return getDrawableP(resourceName);
            }

        }

        return null;

    }

    /**
     * Single-resource lookup used by getDrawable and both composite builders; returns null and
     * logs when the name does not resolve.
     */
    public Drawable getDrawableP(String resourceName) {

        if (!TextUtils.isEmpty(resourceName)) {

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

        }

        return null;
    }

    public StateListDrawable getStateListDrawable(String resNormal, String resPressed,
            String resSelected) {

        // All three images must resolve; one missing image makes the whole result null rather than
        // a partial state list.
        Drawable normal = getDrawableP(resNormal);
        Drawable pressed = getDrawableP(resPressed);
        Drawable selected = getDrawableP(resSelected);
        // 状态设置
        if (normal != null && pressed != null && selected != null) {

            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first entry whose states match, so pressed wins over
            // focused and focused over enabled; a disabled view that is neither pressed nor
            // focused matches no entry.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
            stateListDrawable.addState(new int[] { android.R.attr.state_focused }, selected);
            stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal);

            return stateListDrawable;
        }

        return null;
    }

    public TransitionDrawable getTransitionDrawable(String resExpand, String resCollapse) {
        Drawable expand = getDrawableP(resExpand);
        Drawable collapse = getDrawableP(resCollapse);

        // 设置折叠展开时候的切换动画
        if (expand != null && collapse != null) {

            // Layer 0, the expand image, shows first; starting the transition fades to collapse,
            // and cross-fade also fades the first layer out instead of drawing the second on top
            // of it.
            TransitionDrawable td = new TransitionDrawable(new Drawable[] { expand, collapse });
            td.setCrossFadeEnabled(true);

            return td;

        }
        return null;
    }

    @Override
    public String getString(String resourceName) {

        Resources resources = mResources;

        try {
            // getIdentifier returns 0 when the theme package has no string of that name; that case
            // is logged as a warning and yields null.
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
                // formatArgs fill the theme string's format specifiers, e.g. a resource "%1$d
                // items" with 3 gives "3 items".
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
        // The theme package's AssetManager.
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

            // Fonts come from the theme package's assets, reached through a package context;
            // fontPath is relative to that package's assets folder, and an uninstalled package
            // yields null.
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
