/*
 * Keeps the account state in its own private preferences file; each setter commits synchronously
 * on the calling thread, and each getter returns a default when nothing has been stored yet.
 */
package com.galnovio.unify.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment account's login state, user name and user id, kept in preferences.
 */
public class PrefUtil {

    private static final String PREF_NAME = "galnovio_account";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void login(Context context) {
        // commit blocks until the write is done, unlike apply.
        getPref(context).edit().putBoolean(KEY_LOGIN, true).commit();
    }

    public static boolean isLogin(Context context) {
        return getPref(context).getBoolean(KEY_LOGIN, false);
    }

    public static void setGFanUID(Context context, int uid) {
        getPref(context).edit().putInt(KEY_UID, uid).commit();
    }

    public static int getGFanUID(Context context) {
        // -1 means no user id has been saved.
        return getPref(context).getInt(KEY_UID, -1);
    }

    public static void setGFanUsername(Context context, String username) {
        getPref(context).edit().putString(KEY_USERNAME, username).commit();
    }

    public static String getGFanUsername(Context context) {
        // null until a user name has been saved.
        return getPref(context).getString(KEY_USERNAME, null);
    }
}
