/*
 * Gson envelope for one order's full view, bundling the Order, its line items, grouped image
 * paths, the vendor's last location and a status timeline.
 */
package com.zenrovio.app.models;

import java.util.List;

public class OrderFullDetailsResponse {
    public boolean success;
    public String error;
    public Order order;
    public List<OrderItem> items;
    public Images images;
    public VendorLocation vendor_location;
    public List<TimelineEvent> timeline;

    public static class Images {
        public String selfie;
        public String tool;
        /**
         * Inspection photos arrive here as plain path strings, unlike the typed photo lists in
         * Order.
         */
        public List<String> inspection;
    }

    public static class VendorLocation {
        public double latitude;
        public double longitude;
        public String updated_at;
    }

    public static class TimelineEvent {
        public String status;
        public String time;
    }
}
