package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * BookingsResponse — list of the client's bookings
 */
public class BookingsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("bookings")
    public List<BookingItem> bookings;

    /**
     * Same keys as BookingDetail minus notes, vendor_phone and can_cancel, plus service_id; the
     * two classes are mapped separately.
     */
    public static class BookingItem {
        @SerializedName("id")
        public int id;

        /** Text, as ServicesResponse.ServiceItem's id: "book again" puts the same service in the cart. */
        @SerializedName("service_id")
        public String serviceId;

        @SerializedName("service_name")
        public String serviceName;

        @SerializedName("status")
        public String status;

        @SerializedName("booking_date")
        public String bookingDate;

        @SerializedName("booking_time")
        public String bookingTime;

        @SerializedName("address")
        public String address;

        /**
         * A string, not a number, matching the detail model.
         */
        @SerializedName("total_amount")
        public String totalAmount;

        @SerializedName("vendor_name")
        public String vendorName;

        @SerializedName("created_at")
        public String createdAt;
    }
}
