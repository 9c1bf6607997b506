package com.bralevik.ccfree.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Classes that extend this helper
 * are responsible to handle the database
 * management.
 *
 * It is also used by update tasks etc, to fetch
 * the details (e.g Context, versions etc) to
 * perform its work.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    private static final String logTag = BaseDatabase.class.getSimpleName();

    private final Context context;
    private final String dbPath;
    private final String dbDir;
    private final String dbName;

    protected SQLiteDatabase database;

    /**
     * This is true only after the constructor has found, migrated or copied the file. close()
     * resets it to false.
     */
    private boolean dbExists;
    /**
     * This is the value from resolveDbVersion, and files on disk are compared against it.
     */
    private int dbVersion;

    public BaseDatabase(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        Log.d(logTag, "OMDbHelper::Init");
        this.context = context;
        this.dbName = dbName;

        File dbFile = context.getDatabasePath(dbName);
        dbPath = dbFile.getPath();
        dbDir = dbFile.getParent();

        // This must run before createDatabase, because checkDatabase compares the file's version
        // with this.dbVersion.
        resolveDbVersion(dbVersion);

        //Inform the create DB method.
        if(createDatabase(dbPath)) {
            dbExists = true;
        }
    }

    /**
     * Check if database exist correct version.
     * @param fullPath the location of database
     */
    private boolean checkDatabase(String fullPath) {
        SQLiteDatabase db = null;
        try {
            // OPEN_READWRITE without the create flag fails on a missing file. That failure is
            // treated as "no database".
            db = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException sqle) {
            //Database does not exist.
            Log.d(logTag, "OMDbHelper::checkDatabase()::Database does not yet exist");
        }

        if(db != null) {
            Log.d(logTag, "OMDbHelper::checkDatabase()::Database found!");
            // The version is read and the handle closed before any migration runs.
            int dbVersion = db.getVersion();
            db.close();
            // A version difference in either direction calls migrate. On success the file is
            // stamped with the current version. On failure false is returned, which leads
            // createDatabase to copy the asset again.
            if(dbVersion != this.dbVersion) {
                Log.d(logTag, "OMDbHelper::checkDatabase()::Migrating DB from version: " + dbVersion + " to version: " + this.dbVersion);
                if(migrate(dbVersion)) {
                    Log.d(logTag, "OMDbHelper::checkDatabase()::Migrate Success");
                    updateDbVersion(fullPath, this.dbVersion);
                    return true;
                }
                else {
                    Log.d(logTag, "OMDbHelper::checkDatabase()::Migrate Failed");
                    return false;
                }
            }
        }
        return db != null;
    }

    /**
     * Do the actual copy of database from assets
     * to application database folder.
     */
    private void copyDatabase(String fullPath) throws IOException{
        Log.d(logTag, "OMDbHelper::copyDatabase()");
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(dbName);
        }
        catch (IOException e) {
            //Database doesn't exist in assets.
            Log.e(logTag, "OMDbHelper::createDatabase()::Error opening database in assets: ioe message = " + e.getMessage());
            // A missing asset throws Error, not IOException, so the catch in createDatabase does
            // not handle it.
            throw new Error("Error opening database in assets: ioe message = " + e.getMessage());
        }

        OutputStream outputStream = null;

        try {
            //Open new empty database
            outputStream = new FileOutputStream(fullPath);

            // The asset is copied in 1 KB chunks until read returns -1.
            byte[] bytes = new byte[1024];
            int length;
            while((length = inputStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, length);
            }
        }
        catch (FileNotFoundException fnfe) {
            Log.e(logTag, "File not found!");
            throw fnfe;
        }
        catch (IOException ioe) {
            Log.e(logTag, "IO error");
            throw ioe;
        }
        finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            inputStream.close();
        }

        //Update the db version after copying the
        //database
        updateDbVersion(fullPath, this.dbVersion);
    }

    /**
     * Copy the database from the assets to the target location.
     * @return True if successful, otherwise false.
     */
    private boolean createDatabase(String fullPath) {
        boolean dbExists = checkDatabase(fullPath);
        Log.d(logTag, "OMDbHelper::createDatabase()::DB Exist "+dbExists);
        if(!dbExists) {
            //Attempt to preopen to resolve IOErrors on older devices.
            this.getReadableDatabase();
            deleteOldFiles();
            try {
                //Copy the db, creating is not possible with SQLiteDb
                copyDatabase(fullPath);
            }
            catch (IOException ioe) {
                Log.e(logTag, "OMDbHelper::createDatabase()::Error copying database: ioe message = " + ioe.getMessage());
                // A partly copied file must not pass as the database on the next start.
                new File(fullPath).delete();
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes all old files in the same directory
     * as the new database's directory.
     */
    private void deleteOldFiles() {
        try {
            File dbFileLocation = new File(dbDir);
            // listFiles returns null when the directory is missing. The resulting exception is
            // caught below, so nothing is deleted and no error is raised.
            for(File file : dbFileLocation.listFiles()) {
                if(!file.delete()) {
                    Log.e(logTag, "Failed to delete ".concat(file.toString()));
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Update the databases' version in the database.
     * @param fullPath The fullpath where the updated db is
     *                  stored at.
     * @param dbVersion the new db version to override in
     *                  the new db.
     */
    private boolean updateDbVersion(String fullPath, int dbVersion) {
        Log.d(logTag, "OMDbHelper::updateDBVersion() to version: " + dbVersion);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
            // setVersion writes SQLite's user_version, which checkDatabase reads back through
            // getVersion.
            db.setVersion(dbVersion);
            db.close();
            return true;
        }
        catch (SQLiteException sqle) {
            Log.e(logTag, "OMDbHelper::updateDBVersion()::Database does not exist yet: sqle message = "
                    + sqle.getMessage());
        }
        return false;
    }


    /**
     * Preform a update check on the server.
     * This should only be called if the user
     * has online access.
     */
    public void startUpdateCheck() {
        UpdateCheckTask updateCheckTask = new UpdateCheckTask(this);
        updateCheckTask.execute();
    }

    /**
     * Closes the current opened database connection.
     */
    @Override
    public synchronized void close() {
        Log.d(logTag, "OMDbHelper::close()");
        // After this, isDbExists reports false, so hosts must reopen before querying.
        if(database != null) {
            database.close();
        }
        dbExists = false;
        super.close();
    }

    /**
     * Get the Context object associated with this helper.
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get the application's current version code.
     * @return The application's version or -1 if fails
     * to retrieve application name
     */
    public int getAppVersionCode() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "App name not found!");
            return -1;
        }
    }

    /**
     * Override this method to return a context bounded to
     * the containing activity or application.
     * @return the host context
     */
    public abstract Context getHostContext();

    /**
     * Give the database file name.
     * @return
     */
    public String getDbName() {
        return dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    /**
     * Stores a new database version, both here and in the preference that resolveDbVersion reads.
     */
    public void setDbVersion(int dbVersion) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("db_version", dbVersion).commit();
        this.dbVersion = dbVersion;
    }

    /**
     * Get the application context this helper was created with.
     * @return the application context
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * Override this method to provide an entity class
     * of the database.
     * @return a class object that represents the database
     */
    public abstract Class<?> getActivityClass();

    /**
     * Guide method to let host know if it can
     * begin doing query actions.
     * @return<b>true</b> db open successfully, <b>false</b> db was not created.
     */
    public boolean isDbExists() {
        return dbExists;
    }

    /**
     * Override this method to provide migration
     * between different version of database.
     *
     * @param oldVersion the current old db version
     * @return true if the database was successfully migrated,
     * otherwise false
     */
    public abstract boolean migrate(int oldVersion);

    /**
     * To open the database, invoke this method. The database
     * should be available as file after this call.
     */
    public void openDatabase() {
        Log.d(logTag, "OMDbHelper::openDatabase()");
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Resolve the database version.
     *
     * @param version the default version
     */
    public void resolveDbVersion(int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks that no version has been stored yet.
        int storedVersion = prefs.getInt("db_version", -1);

        //if old verion is -1, meaning the first time app
        //is installed. Or updated database file > preference version,
        //then we should set the preference version to
        //equal the updated database file.
        if(storedVersion == -1 || storedVersion < version) {
            // commit writes synchronously, so the stored value is in place before the database
            // check runs.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("db_version", version).commit();
        }
        else {
            version = storedVersion;
        }
        dbVersion = version;
    }

    /**
     * This is left empty because the database file always comes from assets, not from SQL.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Just need to empty.
        //Migration done elsewhere.
    }
}
