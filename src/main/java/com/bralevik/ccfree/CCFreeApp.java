package com.bralevik.ccfree;

import android.app.Application;
import android.util.Log;

import com.bralevik.ccfree.config.UpdateConfigs;
import com.bralevik.ccfree.database.AppDatabase;
import com.bralevik.ccfree.update.BaseDatabase;

import java.io.IOException;

public class CCFreeApp extends Application {
    private static CCFreeApp instance;

    private AppDatabase database;

    /**
     * Reads the configured name and version once at startup and passes them, with this
     * application, to b.a.a.a.a_2.b.
     */
    private void initDatabase() {
        String name = UpdateConfigs.Companion.getName();
        int version = UpdateConfigs.Companion.getVersion();

        b.a.a.a.a_2.b(this, name, version);
    }

    public static CCFreeApp getInstance() {
        return instance;
    }

    /**
     * Builds and opens a new AppDatabase when there is none yet or its file no longer exists. If
     * opening throws IOException, the error is logged and null is returned. A database file that
     * could not be set up also gives null.
     */
    public AppDatabase getDatabase() {
        BaseDatabase database = this.database;

        if (database == null || !database.isDbExists()) {
            try {
                // Keeps the IOException catch valid when the calls below do not declare it.
                if (false) {
                    throw (IOException) null;
                }

                this.database = new AppDatabase(getApplicationContext());
                if (!this.database.isDbExists()) {
                    return null;
                }

                this.database.openDatabase();
            } catch (IOException exception) {
                Log.e("ChooseCrueltyFree", "Exception: " + exception);

                return null;
            }
        }

        return this.database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before initDatabase(), so getInstance() already returns this app while
        // initDatabase() runs.
        instance = this;

        initDatabase();
    }
}
