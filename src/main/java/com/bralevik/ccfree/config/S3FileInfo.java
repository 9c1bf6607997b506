/*
 * Maps the "S3 Bucket File" JSON key to one environment's update-check file name.
 */
package com.bralevik.ccfree.config;

import com.google.gson.annotations.SerializedName;

public class S3FileInfo {

    @SerializedName("S3 Bucket File")
    String fileName;

}
