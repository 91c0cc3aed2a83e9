/*
 * Gson envelope for one page of users, with total_pages giving the number of pages.
 */
package com.zenrovio.app.models;

import java.util.List;

public class UserListResponse {
    public boolean success;
    public String error;
    public List<User> users;
    public int total_pages;
    
    public static class User {
        public int id;
        public String full_name, email, phone, role, account_status, created_at, profile_pic;
    }
}
