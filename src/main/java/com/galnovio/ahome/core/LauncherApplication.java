/*
 * Sets a minimum VM heap size, then runs the normal application start-up.
 */
package com.galnovio.ahome.core;

import android.app.Application;

import dalvik.system.VMRuntime;

public class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        // 4 * 1024 * 1024 is 4,194,304 bytes.
        VMRuntime.getRuntime().setMinimumHeapSize(4 * 1024 * 1024);
        super.onCreate();
    }
}
