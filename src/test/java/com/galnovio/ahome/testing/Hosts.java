/*
 * Sets up the Android and server state the app's tests need: it starts the stub servers, clears
 * the preference singleton, mounts external storage and makes bindService to DownloadService
 * return a real service's binder. waitUntil replaces blocking waits by alternately sleeping and
 * running the main looper, and installTheme registers a theme package from the stub store with the
 * shadow package manager.
 */
package com.galnovio.ahome.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.stubs.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import java.util.function.BooleanSupplier;

/** What Android and the servers give the app in a test: storage, the bound service, the stubs. */
public class Hosts {

    public static Application prepare() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Dropping the PrefManager instance means each test reads preferences afresh instead of
        // reusing one held from an earlier test.
        PrefManager.getInstance(app).clearInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is created once here and its binder is registered, so a bind from the app
        // gets this instance.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
        return app;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, and the loop then gives up without
        // failing. A condition that is already true skips the loop, so waitUntil(() -> true) just
        // runs the main looper once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the loop, so callbacks posted by the work that made the condition
        // true run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a store theme archive as Android would, with its resources (the host's part). */
    public static void installTheme(String archive) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(new File("stubs/store/" + archive).getAbsolutePath(), 0);
        // The resources are loaded from the archive before the package is installed, then
        // registered under its package name so lookups by name find them.
        Resources resources = pm.getResourcesForApplication(info.applicationInfo);
        shadowOf(pm).installPackage(info);
        ShadowPackageManager.resources.put(info.packageName, resources);
        ComponentName theme = new ComponentName(info.packageName, info.packageName + ".Theme");
        // The theme is exposed as an activity named after its package plus .Theme that answers the
        // THEME action in the default category.
        shadowOf(pm).addActivityIfNotPresent(theme);
        IntentFilter filter = new IntentFilter("mobi.callavex.ahome.THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(theme, filter);
    }
}
