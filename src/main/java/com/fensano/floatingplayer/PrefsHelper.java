/*
 * Reads and writes string values in one private SharedPreferences file used across the app; a null
 * Context makes getPref return null and putPref do nothing.
 */
package com.fensano.floatingplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static String getPref(Context c, String property) {
        String result = null;

        if (c != null) {
            SharedPreferences sp = c.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);

            if (sp != null) {
                // A missing key also yields null, which callers treat as a value that was never
                // set.
                result = sp.getString(property, null);
            }
        }

        return result;
    }

    public static void putPref(Context c, String property, String value) {
        if (c != null) {
            SharedPreferences sp = c.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);

            if (sp != null) {
                // commit writes synchronously, so the value is persisted before the method
                // returns.
                sp.edit().putString(property, value).commit();
            }
        }
    }
}
