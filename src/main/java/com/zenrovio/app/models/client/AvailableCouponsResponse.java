/*
 * Gson target wrapping a list of CouponItem entries; coupons stays null when its key is missing,
 * and error is read from the same reply.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * AvailableCouponsResponse — list of available coupons
 */
public class AvailableCouponsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("coupons")
    public List<CouponItem> coupons;

    @SerializedName("error")
    public String error;
}
