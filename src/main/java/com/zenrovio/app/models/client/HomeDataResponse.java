/*
 * Home-screen payload parsed by Gson. It reuses CategoriesResponse.CategoryItem and
 * ServicesResponse.ServiceItem, so featured services get the same title-to-name mapping and
 * display helpers as the full service list.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * HomeDataResponse — data for the home screen
 */
public class HomeDataResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("banner_title")
    public String bannerTitle;

    @SerializedName("banner_subtitle")
    public String bannerSubtitle;

    @SerializedName("categories")
    public List<CategoriesResponse.CategoryItem> categories;

    @SerializedName("featured_services")
    public List<ServicesResponse.ServiceItem> featuredServices;
}
