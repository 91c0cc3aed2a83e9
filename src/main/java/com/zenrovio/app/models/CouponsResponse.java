/*
 * Gson envelope for coupons; discount_value arrives as a string and is_active as an int.
 */
package com.zenrovio.app.models;

import java.util.List;

public class CouponsResponse {
    public boolean success;
    public String error;
    public List<Coupon> coupons;
    public static class Coupon { public int id, is_active; public String code, discount_value, discount_type; }
}
