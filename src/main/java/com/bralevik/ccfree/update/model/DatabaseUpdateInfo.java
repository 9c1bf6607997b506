/*
 * Holds the update JSON's database section: the offered database version, the file name to
 * download, and the prompt's title, message and button label.
 */
package com.bralevik.ccfree.update.model;

import com.google.gson.annotations.SerializedName;

public class DatabaseUpdateInfo {
    @SerializedName("db_version")
    public int dbVersion;

    @SerializedName("update_btn_label")
    public String updateButtonLabel;

    @SerializedName("db_filename")
    public String dbFilename;

    @SerializedName("update_msg")
    public String updateMessage;

    @SerializedName("update_title")
    public String updateTitle;

}
