/*
 * Order-creation reply read by Gson; fields whose keys are absent keep null, 0 or false, so a
 * bookingId of 0 or a totalAmount of 0.0 may also mean the key was missing.
 */
package com.zenrovio.app.models.booking;

import com.google.gson.annotations.SerializedName;

/**
 * BookingResponse — booking creation result
 */
public class BookingResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("order_number")
    public String orderNumber;

    @SerializedName("order_group_id")
    public String orderGroupId;

    @SerializedName("booking_id")
    public int bookingId;

    @SerializedName("total_amount")
    public double totalAmount;

    @SerializedName("error")
    public String error;
}
