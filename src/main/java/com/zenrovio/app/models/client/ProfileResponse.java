/*
 * Flat profile reply parsed by Gson, with the user fields at the top level rather than nested.
 * walletBalance is a double here, while ClientProfileResponse keeps the same key as text, and each
 * of the three booking counts reads 0 when its key is missing.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * ProfileResponse — the client's profile with booking counts
 */
public class ProfileResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("wallet_balance")
    public double walletBalance;

    @SerializedName("referral_code")
    public String referralCode;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("address")
    public String address;

    @SerializedName("total_bookings")
    public int totalBookings;

    @SerializedName("completed_bookings")
    public int completedBookings;

    @SerializedName("active_bookings")
    public int activeBookings;
}
