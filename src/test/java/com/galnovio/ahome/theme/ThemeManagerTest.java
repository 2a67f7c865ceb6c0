/*
 * Checks how ThemeManager instances are chosen and how themes resolve resources, and when a theme
 * package is accepted for the running app version. getInstance picks the manager class from the
 * theme type and package, returns null for the zip type and throws ThemeException for a package
 * that is not installed. The version checks install two stub theme archives through
 * Hosts.installTheme and then rewrite the app's own versionName through the shadow package
 * manager.
 */
package com.galnovio.ahome.theme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galnovio.ahome.testing.Hosts;
import com.galnovio.ahome.theme.support.ThemeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void typeAndPackageChooseTheManager() {
        String pkg = mContext.getPackageName();
        assertTrue(ThemeManager.getInstance(mContext, ThemeType.THEME_TYPE_AHOME_20_PACKAGE, pkg)
                instanceof PackageThemeManager);
        ThemeManager cached = ThemeManager.getInstance(mContext, ThemeType.THEME_TYPE_AHOME_10_PACKAGE, pkg);
        assertTrue(cached instanceof AHomeTheme10Manager);
        // The zip theme type yields no manager at all rather than an exception.
        assertNull(ThemeManager.getInstance(mContext, ThemeType.THEME_TYPE_AHOME_ZIP, pkg));
        try {
            ThemeManager.getInstance(mContext, ThemeType.THEME_TYPE_AHOME_20_PACKAGE, "not.installed.theme");
            fail("a theme package that is not installed is refused");
        } catch (ThemeException expected) {
        }
        // The 1.0-type manager for the app's own package still resolves the dial button drawable.
        assertNotNull(cached.getDrawable(cached.getThemeRescourcesName().FAST_BTN_DIAL));
    }

    @Test
    public void defaultThemeIsTheAppsOwnPackage() {
        ThemeManager theme = ThemeManager.getDefault(mContext);
        assertNotNull(theme.getDrawable(theme.getThemeRescourcesName().FAST_BTN_DIAL));
        // An unknown drawable name gives null rather than an exception.
        assertNull(theme.getDrawable("no_such_drawable"));
        assertNotNull(theme.getAnimation("settting_lun_right"));
    }

    private void appVersion(String name) throws Exception {
        // Takes the app's current PackageInfo, changes only versionName and installs it again, so
        // later version checks read the new name.
        PackageInfo app = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        app.versionName = name;
        shadowOf(mContext.getPackageManager()).installPackage(app);
    }

    @Test
    public void supportedVersionLiesBetweenTheThemesMinAndMax() throws Exception {
        Hosts.installTheme("forest.apk");
        Hosts.installTheme("night_sky.apk");
        // Each theme package declares the app versions it accepts; the current version falls
        // within forest's range and outside night_sky's.
        assertTrue(ThemeUtils.isSupportCurrentAhome(mContext, "com.example.ahome.theme.forest"));
        assertFalse(ThemeUtils.isSupportCurrentAhome(mContext, "com.example.ahome.theme.night_sky"));
        assertTrue(ThemeUtils.isSupportCurrentAhome(mContext, mContext.getPackageName()));
        // A package that is not installed is never reported as supported.
        assertFalse(ThemeUtils.isSupportCurrentAhome(mContext, "not.installed.theme"));

        // Versions compare part by part; a version that is not all numbers, or none, is refused.
        appVersion("1.5");
        assertTrue(ThemeUtils.isSupportCurrentAhome(mContext, "com.example.ahome.theme.night_sky"));
        // A version name that is not all numbers, such as one with a suffix, is refused.
        appVersion("3.0-beta");
        assertFalse(ThemeUtils.isSupportCurrentAhome(mContext, "com.example.ahome.theme.night_sky"));
        // With no version name at all, even a theme that accepted the current version is refused.
        appVersion(null);
        assertFalse(ThemeUtils.isSupportCurrentAhome(mContext, "com.example.ahome.theme.forest"));
    }
}
