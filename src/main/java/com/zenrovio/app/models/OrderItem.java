/*
 * Gson-mapped line item holding a service name, price, quantity and an is_ac flag, with Java
 * defaults for any missing key.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * One service line within an order.
 */
public class OrderItem {
    @SerializedName("id")
    public int id;

    @SerializedName("service_name")
    public String serviceName;

    @SerializedName("price")
    public double price;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("is_ac")
    public boolean isAC;
}
