/*
 * Gson envelope for work-completion requests, each carrying booking, client and vendor details as
 * plain strings plus a list of attached images tagged by image_type.
 */
package com.zenrovio.app.models;

import java.util.List;

public class CompletionRequestResponse {
    public boolean success;
    public String error;
    public List<Request> requests;

    public static class Request {
        public int id;
        public String user_name, user_phone, service_name, address, total_amount, status, work_completed_at;
        public String scheduled_time, vendor_name, scheduled_date, vendor_phone;
        public List<Image> images;
    }

    public static class Image {
        public int id;
        public String image_type, image_path, created_at;
    }
}
