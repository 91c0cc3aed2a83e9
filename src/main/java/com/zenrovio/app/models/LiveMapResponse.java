/*
 * Gson envelope for a live map, listing vendor positions and order locations.
 */
package com.zenrovio.app.models;

import java.util.List;

public class LiveMapResponse {
    public boolean success;
    public String error;
    public List<VendorLocation> vendors;
    public List<OrderLocation> orders;
    
    public static class VendorLocation {
        public int id, is_live;
        public String full_name, vendor_online_status, last_seen_at, phone;
        public boolean is_online;
        /**
         * Boxed, so a vendor without a known position keeps null coordinates instead of 0.0.
         */
        public Double current_lat, current_lng;
    }
    
    public static class OrderLocation {
        public int id;
        public String status, client_name, address;
        /**
         * Integer so an unassigned order can carry null rather than 0.
         */
        public Integer assigned_vendor_id;
        public Double latitude, longitude;
    }
}
