/*
 * Stand-in for the obfuscated configuration library that CCFreeApp starts and ConfigAccessor reads,
 * which can't be had. b() keeps the application's preferences file of the given name; a() gives the
 * update configuration (an S3FileInfo) of the environment stored there under "environment", or of
 * the default environment when none is stored.
 */
package b.a.a.a;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralevik.ccfree.config.UpdateConfigs;

public final class a_2 {

    private static SharedPreferences preferences;

    private a_2() {
    }

    public static void b(Application application, String name, int version) {
        preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Object a() {
        String environment = preferences.getString("environment",
                UpdateConfigs.Companion.getDefaultEnvironment());
        return UpdateConfigs.Companion.getConfigs().get(environment);
    }
}
