/*
 * Gson holder for a vendor's summary figures; rank, earnings, total orders and points arrive as
 * strings, while todayHits is an int.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class VendorStatsResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("vendor_name")
    public String vendorName;

    @SerializedName("today_hits")
    public int todayHits;

    @SerializedName("current_rank")
    public String currentRank;

    @SerializedName("earnings_today")
    public String earningsToday;

    @SerializedName("total_orders")
    public String totalOrders;

    @SerializedName("verification_status")
    public String verificationStatus;

    @SerializedName("account_status")
    public String accountStatus;

    @SerializedName("is_online")
    public boolean isOnline;

    @SerializedName("activity_points")
    public String activityPoints;

    /**
     * Reuses the full Order model; null when the JSON has no active_order.
     */
    @SerializedName("active_order")
    public com.zenrovio.app.models.Order activeOrder;

    @SerializedName("announcement")
    public Announcement announcement;
    
    /**
     * Nested type separate from the top-level Announcement model, holding only title and
     * description keys.
     */
    public static class Announcement {
        public String title;
        public String description;
    }
}
