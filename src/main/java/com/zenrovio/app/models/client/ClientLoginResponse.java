/*
 * Login reply parsed by Gson into a token and a nested ClientUser. The role flags isAdmin,
 * isVendor and isDealer, and needsEmail, are booleans that read false whenever their keys are
 * absent, and user stays null if the user key is missing.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

public class ClientLoginResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("token")
    public String token;

    @SerializedName("user")
    public ClientUser user;

    @SerializedName("error")
    public String error;

    public static class ClientUser {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("phone")
        public String phone;

        @SerializedName("is_admin")
        public boolean isAdmin;

        @SerializedName("is_vendor")
        public boolean isVendor;

        @SerializedName("is_dealer")
        public boolean isDealer;

        @SerializedName("needs_email")
        public boolean needsEmail;
    }
}
