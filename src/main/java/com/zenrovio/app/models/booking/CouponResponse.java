/*
 * Coupon validation reply parsed by Gson; discount and finalTotal are doubles, so a missing key
 * reads as 0.0 and looks the same as a real zero.
 */
package com.zenrovio.app.models.booking;

import com.google.gson.annotations.SerializedName;

/**
 * CouponResponse — coupon validation result
 */
public class CouponResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("discount")
    public double discount;

    @SerializedName("final_total")
    public double finalTotal;

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public String error;
}
