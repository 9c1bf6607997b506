/*
 * Top level of the update JSON, which Gson splits into its database and android sections.
 */
package com.bralevik.ccfree.update.model;

import com.google.gson.annotations.SerializedName;

public class UpdateConfig {

    @SerializedName("database")
    public DatabaseUpdateInfo databaseConfig;

    @SerializedName("android")
    public AndroidUpdateInfo androidConfig;
}
