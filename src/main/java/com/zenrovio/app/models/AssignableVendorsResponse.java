/*
 * Gson envelope listing vendors that can take a job; fields without annotations map to JSON keys
 * spelled exactly like the field, so full_name keeps its underscore form.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssignableVendorsResponse {
    public boolean success;
    public String error;
    public List<Vendor> vendors;

    @SerializedName("has_location")
    public boolean hasLocation;

    public static class Vendor {
        public int id;
        public String full_name;
        public String phone;
        public String profile_pic;
        public int completed_orders;
        public String rating;

        @SerializedName("is_online")
        public boolean isOnline;

        /**
         * Boxed Double, so a missing or null distance stays null instead of becoming 0.0.
         */
        @SerializedName("distance_km")
        public Double distanceKm;

        @SerializedName("active_jobs")
        public int activeJobs;

        @SerializedName("last_active_text")
        public String lastActiveText;

        @Override
        public String toString() {
            // Name plus job count: full_name "Vendor A" with 12 completed orders prints "Vendor A
            // (12 jobs)", and a null name prints as "null".
            return full_name + " (" + completed_orders + " jobs)";
        }
    }
}
