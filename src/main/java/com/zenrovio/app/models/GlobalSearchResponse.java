/*
 * Gson envelope for a search across users, vendors and orders; each result kind has its own list
 * and nested type, and total is a count sent by the server, not worked out from the lists.
 */
package com.zenrovio.app.models;

import java.util.List;

public class GlobalSearchResponse {
    public boolean success;
    public String error;
    public int total;
    public List<User> users;
    public List<Vendor> vendors;
    public List<Order> orders;

    public static class User {
        public int id;
        public String full_name, email, phone, status, wallet_balance, profile_image;
    }

    public static class Vendor {
        public int id;
        public String full_name, email, phone, status, city, verification_status, profile_image;
    }

    public static class Order {
        public int id;
        public String status, total_amount, created_at, client_name, vendor_name, services, client_phone;
    }
}
