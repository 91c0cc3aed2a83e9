/*
 * Gson target for the saved-address list; addresses stays null, not empty, when the reply has no
 * addresses key, so callers must check it.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * AddressesResponse — list of saved addresses
 */
public class AddressesResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("addresses")
    public List<SavedAddressItem> addresses;

    @SerializedName("error")
    public String error;
}
