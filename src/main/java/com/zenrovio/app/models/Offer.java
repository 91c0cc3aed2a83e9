/*
 * Gson-mapped promotional offer with a title, description, whole-number discount percentage, image
 * reference and active flag.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class Offer {
    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("discount_percentage")
    public int discountPercentage;

    @SerializedName("image")
    public String image;

    @SerializedName("is_active")
    public boolean isActive;
}
