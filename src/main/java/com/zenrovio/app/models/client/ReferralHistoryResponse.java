/*
 * Gson target wrapping ReferralHistoryItem entries under the history key; the list stays null
 * rather than empty when that key is absent.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ReferralHistoryResponse — the client's referral history
 */
public class ReferralHistoryResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("history")
    public List<ReferralHistoryItem> history;

    @SerializedName("error")
    public String error;
}
