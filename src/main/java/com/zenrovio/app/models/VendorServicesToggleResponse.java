/*
 * Gson envelope listing services, with is_assigned marking which ones are linked to the vendor; id
 * arrives as a string.
 */
package com.zenrovio.app.models;

import java.util.List;

public class VendorServicesToggleResponse {
    public boolean success;
    public String error;
    public List<ServiceToggle> services;
    
    public static class ServiceToggle {
        public String id;
        public String name, category;
        public boolean is_assigned;
    }
}
