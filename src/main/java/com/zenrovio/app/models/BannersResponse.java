/*
 * Gson envelope for banner slides; is_active is an int here rather than a boolean, so it is read
 * as a number.
 */
package com.zenrovio.app.models;

import java.util.List;

public class BannersResponse {
    public boolean success;
    public String error;
    public List<Banner> banners;
    public static class Banner { public int id; public String image_path; public String title; public String subtitle; public int is_active; }
}
