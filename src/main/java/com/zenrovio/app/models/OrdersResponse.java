/*
 * Gson envelope for an order list that also carries an announcement title and a
 * police-verification flag, which reads false when absent.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersResponse {
    @SerializedName("success")
    public boolean success;
    
    @SerializedName("error")
    public String error;
    
    @SerializedName("orders")
    public List<Order> orders;
    
    @SerializedName("announcement_title")
    public String announcementTitle;
    
    @SerializedName("police_verification_required")
    public boolean policeVerificationRequired;
}
