/*
 * Counts clicks per key in a static map that lasts as long as the process; both methods
 * synchronize on the class, so counts from different threads are not lost.
 */
package com.galnovio.unify.bean;

import java.util.HashMap;

/**
 * Usage statistics: how often each named button was clicked in this process.
 */
public class SDKInfomationStatictics {

    private static final HashMap<String, Integer> sAppClickCounts = new HashMap<String, Integer>();

    public static synchronized void setAppClickCount(String key) {
        Integer count = sAppClickCounts.get(key);
        // The first click stores 1; a key never clicked reads 0.
        sAppClickCounts.put(key, count == null ? 1 : count + 1);
    }

    public static synchronized int getAppClickCount(String key) {
        Integer count = sAppClickCounts.get(key);
        return count == null ? 0 : count;
    }
}
