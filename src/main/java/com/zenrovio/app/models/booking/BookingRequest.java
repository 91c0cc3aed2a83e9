/*
 * Request body that Gson writes as JSON to create an order, each field under the key in its
 * SerializedName, with the services list carrying one ServiceItem per service. Under Gson's
 * default settings null String fields are left out of the JSON. Latitude, longitude and useWallet
 * are primitives, so they are always sent, as 0 and false when left unset.
 */
package com.zenrovio.app.models.booking;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * BookingRequest — POST body for order creation
 */
public class BookingRequest {

    @SerializedName("services")
    public List<ServiceItem> services;

    @SerializedName("scheduled_date")
    public String scheduledDate;

    @SerializedName("scheduled_time")
    public String scheduledTime;

    @SerializedName("address")
    public String address;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("notes")
    public String notes;

    @SerializedName("coupon_code")
    public String couponCode;

    @SerializedName("use_wallet")
    public boolean useWallet;

    // Dealer booking fields
    @SerializedName("dealer_client_name")
    public String dealerClientName;

    @SerializedName("dealer_client_phone")
    public String dealerClientPhone;

    @SerializedName("location_map_link")
    public String locationMapLink;

    /**
     * One cart line; price and quantity are whole ints, so an unset line goes out with price 0 and
     * quantity 0.
     */
    public static class ServiceItem {
        @SerializedName("id")
        public String id;

        @SerializedName("price")
        public int price;

        @SerializedName("quantity")
        public int quantity;
    }
}
