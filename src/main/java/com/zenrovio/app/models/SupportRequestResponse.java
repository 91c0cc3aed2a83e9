/*
 * Gson envelope listing support requests, each with requester name and phone, request type,
 * message, status and creation time as strings.
 */
package com.zenrovio.app.models;

import java.util.List;

public class SupportRequestResponse {
    public boolean success;
    public String error;
    public List<SupportRequest> requests;
    
    public static class SupportRequest {
        public int id;
        public String user_name, user_phone, request_type, message, status, created_at;
    }
}
