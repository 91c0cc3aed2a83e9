/*
 * Gson envelope for dashboard statistics; the same StatsData shape may arrive under either data or
 * stats, and whichever key is missing leaves its field null.
 */
package com.zenrovio.app.models;

public class DashboardStatsResponse {
    public boolean success;
    public String error;
    public StatsData data;
    public StatsData stats;

    public static class StatsData {
        public int total_orders, pending_orders, completed_orders, active_orders;
        public int total_vendors, active_vendors, pending_vendors, total_clients;
        public double total_revenue, avg_order_value;
        public int today_orders;
        public double today_revenue;
        public int today_completed, today_cancelled;
        /**
         * Declared as Object, so Gson fills it with a generic map, list or primitive matching
         * whatever the JSON holds.
         */
        public Object top_vendor_today;
        public double month_revenue;
    }
}
