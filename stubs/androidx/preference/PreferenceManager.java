/*
 * Stand-in for androidx.preference.PreferenceManager, which is not served here: the one method that
 * BaseDatabase calls, handed on to the framework's android.preference.PreferenceManager.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {

    private PreferenceManager() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
