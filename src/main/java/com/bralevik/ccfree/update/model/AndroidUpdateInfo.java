/*
 * Holds the update JSON's android section: the minimum app version, plus the title, message,
 * button label and URL for an app-update prompt.
 */
package com.bralevik.ccfree.update.model;

import com.google.gson.annotations.SerializedName;

public class AndroidUpdateInfo {

    @SerializedName("min_app_version")
    public int minAppVersion;

    @SerializedName("update_btn_label")
    public String updateButtonLabel;

    @SerializedName("update_url")
    public String updateUrl;

    @SerializedName("update_msg")
    public String updateMessage;

    @SerializedName("update_title")
    public String updateTitle;
}
