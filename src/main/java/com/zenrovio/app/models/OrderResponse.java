/*
 * Gson envelope wrapping one Order with a success flag and optional error text.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {
    @SerializedName("success")
    public boolean success;
    
    @SerializedName("error")
    public String error;
    
    @SerializedName("order")
    public Order order;
}
