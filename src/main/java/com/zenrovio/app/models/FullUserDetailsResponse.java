/*
 * Gson envelope for one user's full record: identity, role, status and CNIC image fields sit in
 * UserDetails, and the services linked to the user arrive under vendor_services.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FullUserDetailsResponse {
    public boolean success;
    public String error;
    public UserDetails user;
    
    @SerializedName("vendor_services")
    public List<VendorService> vendorServices;
    
    public static class VendorService {
        public int id;
        public String name, category;
    }
    
    public static class UserDetails {
        public int id;
        public String full_name, email, phone, role, status, vendor_status, created_at, cnic_front, cnic_back;
    }
}
