/*
 * Gson target for one booking: success plus a nested BookingDetail read from the booking key,
 * which stays null if that key is absent. Dates, times, timestamps and the total are all kept as
 * the strings the server sent.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * BookingDetailResponse — details of a single booking
 */
public class BookingDetailResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("booking")
    public BookingDetail booking;

    public static class BookingDetail {
        @SerializedName("id")
        public int id;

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

        @SerializedName("notes")
        public String notes;

        /**
         * Held as text, unlike BookingResponse.totalAmount, which is a double, so any arithmetic
         * needs parsing first.
         */
        @SerializedName("total_amount")
        public String totalAmount;

        @SerializedName("vendor_name")
        public String vendorName;

        @SerializedName("vendor_phone")
        public String vendorPhone;

        @SerializedName("created_at")
        public String createdAt;

        /**
         * Reads false when the key is missing, so an absent flag looks the same as a booking that
         * cannot be cancelled.
         */
        @SerializedName("can_cancel")
        public boolean canCancel;
    }
}
