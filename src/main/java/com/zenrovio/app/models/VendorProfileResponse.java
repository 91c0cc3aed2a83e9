/*
 * Gson holder for a vendor's profile. VendorData carries identity, status and performance figures.
 * ChangeRequest describes a requested profile change through its new name, status, admin note,
 * submission time and type. change_request stays null when the JSON omits it.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class VendorProfileResponse {
    @SerializedName("success")
    public boolean success;
    
    @SerializedName("vendor")
    public VendorData vendor;
    
    @SerializedName("change_request")
    public ChangeRequest changeRequest;
    
    public static class VendorData {
        @SerializedName("id")
        public int id;
        
        @SerializedName("full_name")
        public String fullName;
        
        @SerializedName("phone")
        public String phone;
        
        @SerializedName("email")
        public String email;
        
        @SerializedName("verification_status")
        public String verificationStatus;
        
        @SerializedName("vendor_status")
        public String vendorStatus;
        
        @SerializedName("working_city")
        public String workingCity;
        
        @SerializedName("profile_pic")
        public String profilePic;
        
        /**
         * Primitive double, so an absent rate reads as 0.0; its scale is whatever the server
         * sends.
         */
        @SerializedName("completion_rate")
        public double completionRate;
        
        @SerializedName("total_orders")
        public int totalOrders;

        @SerializedName("total_reviews")
        public int totalReviews;
        
        @SerializedName("avg_rating")
        public double avgRating;

        /**
         * Stored as float, which holds about seven significant digits, while the other decimal
         * fields here are double.
         */
        @SerializedName("security_balance")
        public float securityBalance;
        
        @SerializedName("activity_points")
        public int activityPoints;

        @SerializedName("days_working")
        public int daysWorking;

        /**
         * Primitive int, so a missing rank reads as 0.
         */
        @SerializedName("rank")
        public int rank;

        @SerializedName("performance_label")
        public String performanceLabel;

        @SerializedName("google_id")
        public String googleId;
    }
    
    public static class ChangeRequest {
        @SerializedName("id")
        public int id;
        
        @SerializedName("new_name")
        public String newName;
        
        @SerializedName("status")
        public String status;
        
        @SerializedName("admin_note")
        public String adminNote;
        
        @SerializedName("submitted_at")
        public String submittedAt;
        
        /**
         * type is a free string; nothing here limits its values.
         */
        @SerializedName("type")
        public String type;
    }
}
