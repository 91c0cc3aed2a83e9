/*
 * Gson-mapped announcement record: each field takes the JSON key named in its annotation, and a
 * missing key leaves the Java default (0, null or false).
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class Announcement {
    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;

    @SerializedName("category")
    public String category;

    @SerializedName("emoji")
    public String emoji;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("is_new")
    public boolean isNew;
}
