/*
 * Lets a broadcast change one existing launcher preference: the intent carries the key, a value
 * type code and the value, and the receiver writes it through PrefManager's editor.
 */
package com.galnovio.ahome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galnovio.ahome.core.GalnoVioActionConstants;
import com.galnovio.ahome.preference.PrefManager;

public class PreferenceReceiver extends BroadcastReceiver {

    private static final boolean LOGD = false;
    private static final String TAG = PreferenceReceiver.class.getSimpleName();

    /**
     * Extra names and type codes that a sender must use when it builds the broadcast.
     */
    public static final String KEY = "key";
    public static final String VALUE_TYPE = "value_type";
    public static final String VALUE = "value";

    public static final int VALUE_TYPE_INT = 1;
    public static final int VALUE_TYPE_STRING = 2;
    public static final int VALUE_TYPE_BOOLEAN = 3;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // The action comparison ignores case.
        if (GalnoVioActionConstants.ACTION_AHOME_APPLY_PREFERENCE.equalsIgnoreCase(action)) {

            PrefManager prefs = PrefManager.getInstance(context);
            SharedPreferences.Editor editor = prefs.getEditor();

            String key = intent.getStringExtra(KEY);
            // A missing value_type yields -1, which matches no branch, so the broadcast is
            // ignored.
            int valueType = intent.getIntExtra(VALUE_TYPE, -1);

            if (VALUE_TYPE_INT == valueType) {
                // A missing int extra is stored as -1; likewise a missing boolean becomes false
                // and a missing string null.
                int value = intent.getIntExtra(VALUE, -1);

                // Only keys already present in the preferences can change; unknown keys are
                // dropped rather than created, and value_type alone picks which put method is
                // used.
                if (key != null && prefs.getPref().contains(key)) {

                    editor.putInt(key, value);

                    // commit writes synchronously, before onReceive returns.
                    editor.commit();
                }

            } else if (VALUE_TYPE_STRING == valueType) {

                String value = intent.getStringExtra(VALUE);

                if (key != null && prefs.getPref().contains(key)) {

                    editor.putString(key, value);

                    editor.commit();
                }
            } else if (VALUE_TYPE_BOOLEAN == valueType) {

                boolean value = intent.getBooleanExtra(VALUE, false);

                if (key != null && prefs.getPref().contains(key)) {

                    editor.putBoolean(key, value);

                    editor.commit();
                }
            }

        }

    }

}
