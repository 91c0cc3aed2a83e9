package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * One saved address of the client, as listed by AddressesResponse.
 */
public class SavedAddressItem {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("address")
    public String address;
}
