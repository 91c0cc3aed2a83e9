/*
 * Gson envelope for a service list; price stays the string the server sent.
 */
package com.zenrovio.app.models;

import java.util.List;

public class ServiceListResponse {
    public boolean success;
    public String error;
    public List<Service> services;

    public static class Service {
        public int id;
        public String name;
        public String category;
        public String price;

        @Override
        public String toString() { return name + " (" + category + ") - Rs " + price; }
    }
}
