/*
 * One available coupon read by Gson; discountValue and expiryDate stay as text, so any calculation
 * or date comparison must parse them first.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * CouponItem — a single available coupon
 */
public class CouponItem {
    @SerializedName("id")
    public String id;

    @SerializedName("code")
    public String code;

    @SerializedName("description")
    public String description;

    @SerializedName("discount_type")
    public String discountType;

    @SerializedName("discount_value")
    public String discountValue;

    @SerializedName("expiry_date")
    public String expiryDate;
}
