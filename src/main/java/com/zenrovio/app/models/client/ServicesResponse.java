/*
 * Gson target for the service catalogue: a list of ServiceItem plus the category list. ServiceItem
 * reads the JSON title key into name and the description array into descriptionList, and two
 * helpers format those raw values for display.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ServicesResponse — list of services and their categories
 */
public class ServicesResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("services")
    public List<ServiceItem> services;

    @SerializedName("categories")
    public List<CategoriesResponse.CategoryItem> categories;

    public static class ServiceItem {
        @SerializedName("id")
        public String id;

        /**
         * The JSON key is title: the field can be renamed freely, but changing the annotation
         * stops the name from being read.
         */
        @SerializedName("title")
        public String name;

        @SerializedName("category")
        public String category;

        @SerializedName("price")
        public int price;

        @SerializedName("old_price")
        public int oldPrice;

        @SerializedName("duration")
        public String duration;

        @SerializedName("rating")
        public String rating;

        @SerializedName("reviews")
        public int reviews;

        @SerializedName("image")
        public String image;

        /**
         * A JSON array of strings; getDescription joins it for display.
         */
        @SerializedName("description")
        public List<String> descriptionList;

        @SerializedName("warranty")
        public String warranty;

        @SerializedName("slug")
        public String slug;

        @SerializedName("subSection")
        public String subSection;

        public String getPriceDisplay() {
            // Example: a price of 499 gives "Rs. 499"; the int carries no decimals, and a missing
            // price shows as "Rs. 0".
            return "Rs. " + price;
        }

        public String getDescription() {
            if (descriptionList != null && !descriptionList.isEmpty()) {
                // Example: ["AC check", "Gas refill"] gives "AC check • Gas refill"; a null or
                // empty list gives an empty string.
                return String.join(" • ", descriptionList);
            }
            return "";
        }
    }
}
