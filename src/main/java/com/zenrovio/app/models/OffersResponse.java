/*
 * Gson envelope holding the success flag and the list of Offer records.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("offers")
    public List<Offer> offers;
}
