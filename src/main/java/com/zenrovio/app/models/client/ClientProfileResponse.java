/*
 * Gson target for the profile, nested under the user key. Unlike ProfileResponse, which reads the
 * same wallet_balance key as a double, this class keeps it as a String.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * ClientProfileResponse — the client's profile
 */
public class ClientProfileResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("user")
    public ClientProfile user;

    public static class ClientProfile {
        @SerializedName("id")
        public int id;

        @SerializedName("full_name")
        public String fullName;

        @SerializedName("phone")
        public String phone;

        @SerializedName("email")
        public String email;

        @SerializedName("wallet_balance")
        public String walletBalance;

        /**
         * A whole int that reads 0 when the key is missing; it is the server's own count, not a
         * count of any bookings list.
         */
        @SerializedName("total_bookings")
        public int totalBookings;

        @SerializedName("profile_pic")
        public String profilePic;

        @SerializedName("created_at")
        public String createdAt;
    }
}
