/*
 * Gson envelope for top-up records; its status is a string rather than a success flag, and every
 * Topup field, id and amount included, is a string.
 */
package com.zenrovio.app.models;

import java.util.List;

public class TopupResponse {
    public String status;
    public String message;
    public List<Topup> data;
    
    public static class Topup {
        public String id;
        public String user_id;
        public String name;
        public String phone;
        public String amount;
        public String tid;
        public String status;
        public String created_at;
    }
}
