/*
 * Gson-mapped verification record for a vendor. It holds the vendor's name, email, phone and
 * picture, plus the uploaded document's type and path. It also carries the CNIC number and expiry,
 * status, and separate image paths for NIC front, NIC back, selfie and utility bill.
 */
package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

public class Verification {
    /**
     * id and status have no annotation, so they map to the JSON keys id and status.
     */
    public int id;

    @SerializedName("vendor_id")
    public int vendorId;
    @SerializedName("document_type")
    public String documentType;
    @SerializedName("document_path")
    public String documentPath;
    @SerializedName("cnic_number")
    public String cnicNumber;
    @SerializedName("cnic_expiry")
    public String cnicExpiry;
    public String status;
    @SerializedName("vendor_name")
    public String vendorName;
    @SerializedName("vendor_email")
    public String vendorEmail;

    @SerializedName("vendor_phone")
    public String vendorPhone;
    @SerializedName("uploaded_at")
    public String uploadedAt;
    @SerializedName("vendor_pic")
    public String vendorPic;

    @SerializedName("primary_service")
    public String primaryService;
    @SerializedName("joined_at")
    public String joinedAt;

    @SerializedName("nic_front_image")
    public String nicFrontImage;
    
    @SerializedName("nic_back_image")
    public String nicBackImage;
    
    @SerializedName("selfie_image")
    public String selfieImage;
    
    @SerializedName("utility_bill_image")
    public String utilityBillImage;

    @SerializedName("account_status")
    public String accountStatus;
}
