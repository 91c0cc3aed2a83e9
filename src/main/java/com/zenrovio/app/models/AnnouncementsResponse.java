/*
 * Gson envelope for an announcement list; count arrives as its own key and is not worked out from
 * the list size.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementsResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("announcements")
    public List<Announcement> announcements;

    @SerializedName("count")
    public int count;
}
