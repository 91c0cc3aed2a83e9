/*
 * Gson holder for an app-update check: the server reports a version code and name, whether the
 * update is forced, a message and a download URL.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class AppUpdateResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("force_update")
    public boolean forceUpdate;

    @SerializedName("update_message")
    public String updateMessage;

    @SerializedName("download_url")
    public String downloadUrl;
}
