/*
 * Gson holder for a status call, carrying account and verification status strings and the online
 * flag alongside success, error and message.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;

    @SerializedName("account_status")
    public String accountStatus;

    @SerializedName("verification_status")
    public String verificationStatus;

    @SerializedName("is_online")
    public boolean isOnline;
}
