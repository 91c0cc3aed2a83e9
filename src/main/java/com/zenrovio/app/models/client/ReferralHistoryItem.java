/*
 * One referral entry read by Gson; rewardAmount is a whole int, while id and date stay as text.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

public class ReferralHistoryItem {
    @SerializedName("id")
    public String id;

    @SerializedName("referred_user_name")
    public String referredUserName;

    @SerializedName("reward_amount")
    public int rewardAmount;

    @SerializedName("date")
    public String date;
}
