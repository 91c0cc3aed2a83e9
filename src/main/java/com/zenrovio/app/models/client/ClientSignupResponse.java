/*
 * Signup reply read by Gson into success, message, userId and error; a missing user_id leaves
 * userId at 0.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

public class ClientSignupResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("error")
    public String error;
}
