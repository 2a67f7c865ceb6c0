/*
 * Host part for Robolectric on SDK 35: LocalActivityManager.startActivity, which the tabs of the
 * theme and widget libraries use, asks SdkSandboxActivityAuthority whether the intent is an SDK
 * sandbox activity, and that fails there on a null context. No intent of this app is one.
 */
package com.galnovio.ahome.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
