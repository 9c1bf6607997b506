package com.bralevik.ccfree;

import android.app.Application;

import com.bralevik.ccfree.config.UpdateConfigs;
import com.bralevik.ccfree.database.AppDatabase;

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
     * Builds and opens a new AppDatabase when there is none yet or its file no longer exists. A
     * database file that could not be set up gives null.
     */
    public AppDatabase getDatabase() {
        if (database == null || !database.isDbExists()) {
            this.database = new AppDatabase(getApplicationContext());
            if (!this.database.isDbExists()) {
                return null;
            }

            this.database.openDatabase();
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
