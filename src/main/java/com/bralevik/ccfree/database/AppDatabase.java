/*
 * Opens the bundled company and category SQLite store through BaseDatabase and returns raw cursors
 * over it. Each query method takes its SQL from CategoryQueries or CompanyQueries and binds its
 * arguments in placeholder order. The activity passed to setActivity is what both context getters
 * return to the update code, so it must be set before they are used.
 */
package com.bralevik.ccfree.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.bralevik.ccfree.activities.SplashActivity;
import com.bralevik.ccfree.database.query.CategoryQueries;
import com.bralevik.ccfree.database.query.CompanyQueries;
import com.bralevik.ccfree.update.BaseDatabase;

public class AppDatabase extends BaseDatabase {

    private Activity activity;

    /**
     * The file name and version 25 go to BaseDatabase; the context argument is not stored here, so
     * getContext returns null until setActivity is called.
     */
    public AppDatabase(Context context) {
        super(context, "CCFCoreDataAndroid.sqlite", 25);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Context getHostContext() {
        return activity;
    }

    @Override
    public Class<?> getActivityClass() {
        return SplashActivity.class;
    }

    @Override
    public boolean migrate(int oldVersion) {
        return false;
    }

    public Cursor queryCategories() {
        return database.rawQuery(CategoryQueries.categoriesQuery(), null);
    }

    public Cursor queryCompanies() {
        return database.rawQuery(CompanyQueries.companiesQuery(), null);
    }

    public Cursor queryCompaniesByCategory(int categoryId) {
        return database.rawQuery(CompanyQueries.companiesByCategoryQuery(), new String[] { String.valueOf(categoryId) });
    }

    /**
     * The search text becomes a substring pattern: "bank" binds as "%bank%", so any name
     * containing it matches. The category id binds first because its placeholder comes first in
     * the SQL.
     */
    public Cursor searchCompaniesByCategory(int categoryId, String query) {
        return database.rawQuery(CompanyQueries.searchCompaniesByCategoryQuery(),
                new String[] { String.valueOf(categoryId), "%".concat(query.concat("%")) });
    }

    public Cursor searchCompanies(String query) {
        return database.rawQuery(CompanyQueries.searchCompaniesQuery(), new String[] { "%".concat(query.concat("%")) });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
