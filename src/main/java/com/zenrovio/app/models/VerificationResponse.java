/*
 * Gson envelope whose nested Verification holds a smaller flat set of snake_case fields, distinct
 * from the top-level Verification model used by VerificationsResponse.
 */
package com.zenrovio.app.models;

import java.util.List;

public class VerificationResponse {
    public boolean success;
    public String error;
    public List<Verification> verifications;
    public static class Verification {
        public int id, vendor_id;
        public String vendor_name, vendor_phone, vendor_email, vendor_pic;
        public String document_type, document_path, cnic_number, cnic_expiry, status, uploaded_at, account_status;
    }
}
