/*
 * Gson-mapped order record reused inside several response envelopes, holding client, vendor,
 * schedule, pricing, status and photo data. Primitive fields fall back to 0, 0.0 or false when
 * their key is absent, while strings and lists stay null. Nested types describe inspection images
 * and typed order photos, and OrderPhoto.getLabel turns a photo's type into a display caption.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order {
    @SerializedName("id")           public int id;
    @SerializedName("user_id")      public int userId;
    @SerializedName("service_id")   public int serviceId;
    @SerializedName("booking_id")   public int bookingId;
    @SerializedName("booking_reference") public String bookingReference;

    /**
     * Gson reads either client_name or user_name into this field; if both keys appear, the one
     * later in the JSON wins.
     */
    @SerializedName(value = "client_name", alternate = {"user_name"})
    public String clientName;

    /**
     * Same alternate rule as clientName: client_phone or user_phone fills it.
     */
    @SerializedName(value = "client_phone", alternate = {"user_phone"})
    public String clientPhone;

    /**
     * Primitive double, so an order without coordinates reads as 0.0 rather than null.
     */
    @SerializedName("latitude")     public double latitude;
    @SerializedName("longitude")    public double longitude;
    @SerializedName("scheduled_date") public String scheduledDate;
    @SerializedName("scheduled_time") public String scheduledTime;
    /**
     * A missing vendor id reads as 0, which cannot be told apart from an id of 0.
     */
    @SerializedName("assigned_vendor_id") public int assignedVendorId;
    @SerializedName("vendor_name")  public String vendorName;
    @SerializedName("vendor_phone") public String vendorPhone;
    @SerializedName("vendor_pic")   public String vendorPic;
    @SerializedName("vendor_status") public String vendorStatus;
    
    @SerializedName("total_amount") public double totalAmount;
    /**
     * service_ids comes as one string rather than a list, and nothing here splits it.
     */
    @SerializedName("service_ids")  public String serviceIds;

    @SerializedName("services")     public String services;
    @SerializedName("service_name") public String serviceName;

    @SerializedName("status")       public String status;
    @SerializedName("booking_status") public String bookingStatus;
    @SerializedName("address")      public String address;
    @SerializedName("created_at")   public String createdAt;
    @SerializedName("booked_at")    public String bookedAt;
    @SerializedName("work_started_at") public String workStartedAt;

    @SerializedName("tools_uploaded")  public boolean toolsUploaded;
    @SerializedName("selfie_uploaded") public boolean selfieUploaded;

    @SerializedName("minutes_pending") public int minutesPending;

    // Human-readable order label
    @SerializedName("order_label") public String orderLabel;
    // Avatar URL of the client who placed the order
    @SerializedName("client_image") public String clientImage;
    @SerializedName("arrived_at")
    public String arrivedAt;

    @SerializedName("items")
    public List<OrderItem> items;

    // ── Inspection photos ───────────
    /** Photos uploaded during inspection. */
    @SerializedName("inspection_images")
    public List<InspectionImage> inspectionImages;

    /**
     * Photo entry from inspection_images; unlike OrderPhoto it has no id or type.
     */
    public static class InspectionImage {
        @SerializedName("image_path")   public String imagePath;
        @SerializedName("service_name") public String serviceName;
        @SerializedName("created_at")   public String createdAt;   // upload timestamp
    }

    @SerializedName("category_name")   public String categoryName;
    @SerializedName("warranty_text")   public String warrantyText;
    @SerializedName("labour_cost")     public double labourCost;
    @SerializedName("material_cost")   public double materialCost;
    @SerializedName("work_completed_at") public String workCompletedAt;
    @SerializedName("all_photos")      public List<OrderPhoto> allPhotos;

    /**
     * Photo entry from all_photos, tagged by image_type.
     */
    public static class OrderPhoto {
        @SerializedName("id")           public int    id;
        @SerializedName("image_type")   public String imageType;
        @SerializedName("service_name") public String serviceName;
        @SerializedName("image_path")   public String imagePath;
        @SerializedName("created_at")   public String createdAt;

        /**
         * Checks image_type first, then the service name, with case-sensitive matching. Type
         * "selfie" gives the selfie label even when serviceName is set. Type "inspection" with
         * serviceName "AC Repair" gives "📋 AC Repair". A null or empty name falls back to the
         * generic inspection label.
         */
        public String getLabel() {
            if ("selfie".equals(imageType))  return "📸 Selfie";
            if ("tool".equals(imageType))    return "🔧 Tools";
            if (serviceName != null && !serviceName.isEmpty()) return "📋 " + serviceName;
            return "📋 Inspection";
        }
    }

    /**
     * Primitive double; reads 0.0 when the server omits distance.
     */
    @SerializedName("distance")
    public double distance;
}
