/*
 * Gson target for the category list. CategoryItem is also used by HomeDataResponse and
 * ServicesResponse, so changing its keys changes how all three replies are read.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CategoriesResponse — list of service categories
 */
public class CategoriesResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("categories")
    public List<CategoryItem> categories;

    public static class CategoryItem {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("slug")
        public String slug;

        @SerializedName("icon")
        public String icon;

        @SerializedName("color")
        public String color;

        @SerializedName("image")
        public String image;

        /**
         * Reads 0 when the key is absent, the same as a category with no services.
         */
        @SerializedName("services_count")
        public int servicesCount;
    }
}
