/*
 * Declares the admin-side HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation, and each method returns an unstarted Call that the caller runs with execute or
 * enqueue and reads as the named response type. Most methods POST the token and admin_id as form
 * fields to a PHP script under api/admin/, and the manage-style methods tell a shared script what
 * to do through an action field. A few differ: three use GET with query parameters, two topup
 * scripts sit directly under api/, and one upload is multipart.
 */
package com.zenrovio.app.api;

import com.zenrovio.app.models.AssignableVendorsResponse;
import com.zenrovio.app.models.BannersResponse;
import com.zenrovio.app.models.CompletionRequestResponse;
import com.zenrovio.app.models.CouponsResponse;
import com.zenrovio.app.models.DashboardStatsResponse;
import com.zenrovio.app.models.FullUserDetailsResponse;
import com.zenrovio.app.models.GlobalSearchResponse;
import com.zenrovio.app.models.IncomeStatsResponse;
import com.zenrovio.app.models.LiveMapResponse;
import com.zenrovio.app.models.OrderFullDetailsResponse;
import com.zenrovio.app.models.OrdersResponse;
import com.zenrovio.app.models.ServiceListResponse;
import com.zenrovio.app.models.StandardResponse;
import com.zenrovio.app.models.SupportRequestResponse;
import com.zenrovio.app.models.TopupResponse;
import com.zenrovio.app.models.UserListResponse;
import com.zenrovio.app.models.VendorServicesToggleResponse;
import com.zenrovio.app.models.VerificationsResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AdminApiService {

    @FormUrlEncoded
    @POST("api/admin/get_dashboard_stats.php")
    Call<DashboardStatsResponse> getDashboardStats(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    /**
     * status filters the list and page selects which page of results; both are sent as given, with
     * no check here.
     */
    @FormUrlEncoded
    @POST("api/admin/get_all_orders.php")
    Call<OrdersResponse> getAllOrders(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("status") String status,
        @Field("page") int page
    );

    /**
     * Looks vendors up by booking, while getAssignableVendors below looks them up by service id
     * over GET; both read into AssignableVendorsResponse.
     */
    @FormUrlEncoded
    @POST("api/admin/get_eligible_vendors.php")
    Call<AssignableVendorsResponse> getEligibleVendors(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId
    );

    /**
     * Pairs a booking with a vendor in one call; unassignOrder below takes only the booking id.
     */
    @FormUrlEncoded
    @POST("api/admin/assign_vendor.php")
    Call<StandardResponse> assignVendor(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId,
        @Field("vendor_id") int vendorId
    );

    /**
     * approve_vendor.php is also the target of reviewVendor below, which adds an action field;
     * this method sends none.
     */
    @FormUrlEncoded
    @POST("api/admin/approve_vendor.php")
    Call<StandardResponse> approveVendor(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("vendor_id") int vendorId
    );

    @FormUrlEncoded
    @POST("api/admin/reject_vendor.php")
    Call<StandardResponse> rejectVendor(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("vendor_id") int vendorId
    );

    /**
     * getServicesList posts the same two fields to the same script and reads the same response
     * type, so the two methods behave alike.
     */
    @FormUrlEncoded
    @POST("api/admin/get_services_list.php")
    Call<ServiceListResponse> getAllServices(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin/update_order_status.php")
    Call<StandardResponse> updateOrderStatus(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId,
        @Field("status") String status
    );

    /**
     * The search text goes in field q exactly as typed; form encoding escapes spaces and symbols.
     */
    @FormUrlEncoded
    @POST("api/admin/global_search.php")
    Call<GlobalSearchResponse> globalSearch(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("q") String query
    );

    @FormUrlEncoded
    @POST("api/admin/suspend_user.php")
    Call<StandardResponse> suspendUser(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("user_id") int userId,
        @Field("reason") String reason
    );

    @FormUrlEncoded
    @POST("api/admin/get_live_map_data.php")
    Call<LiveMapResponse> getLiveMapData(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin/get_support_requests.php")
    Call<SupportRequestResponse> getSupportRequests(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    /**
     * The only method here that sends neither token nor admin id; the service id is appended as a
     * query parameter on a GET.
     */
    @GET("api/admin/get_assignable_vendors.php")
    Call<AssignableVendorsResponse> getAssignableVendors(@Query("service_id") int serviceId);

    /**
     * Listing banners and coupons uses GET with the token and admin id in the query string, while
     * manageBanners and manageCoupons post an action and an id to the same two scripts.
     */
    @GET("api/admin/manage_banners.php")
    Call<BannersResponse> getBanners(@Query("token") String token, @Query("admin_id") int adminId);

    @GET("api/admin/manage_coupons.php")
    Call<CouponsResponse> getCoupons(@Query("token") String token, @Query("admin_id") int adminId);

    /**
     * action is a free string chosen by the caller, the same pattern approveTopup and verifyVendor
     * use.
     */
    @FormUrlEncoded
    @POST("api/admin/approve_completion.php")
    Call<StandardResponse> approveCompletion(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId,
        @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api/admin/get_completion_requests.php")
    Call<CompletionRequestResponse> getCompletionRequests(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin/get_full_user_details.php")
    Call<FullUserDetailsResponse> getFullUserDetails(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("target_user_id") int userId
    );

    @FormUrlEncoded
    @POST("api/admin/get_income_stats.php")
    Call<IncomeStatsResponse> getIncomeStats(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin/get_order_full_details.php")
    Call<OrderFullDetailsResponse> getOrderFullDetails(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId
    );

    @FormUrlEncoded
    @POST("api/admin/get_pending_verifications.php")
    Call<VerificationsResponse> getPendingVerifications(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin/get_services_list.php")
    Call<ServiceListResponse> getServicesList(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    /**
     * These two topup scripts are addressed as api/admin_*.php rather than inside api/admin/, so
     * their paths differ from the rest of this interface.
     */
    @FormUrlEncoded
    @POST("api/admin_get_topups.php")
    Call<TopupResponse> getTopups(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    @FormUrlEncoded
    @POST("api/admin_approve_topup.php")
    Call<StandardResponse> approveTopup(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("transaction_id") int transactionId,
        @Field("action") String action
    );

    /**
     * The reply is read into StandardResponse, so the caller gets only what that type can hold.
     */
    @FormUrlEncoded
    @POST("api/admin/get_active_chats.php")
    Call<StandardResponse> getActiveChats(
        @Field("token") String token,
        @Field("admin_id") int adminId
    );

    /**
     * audience, title and message are sent as given; which audience values are accepted is not
     * checked here.
     */
    @FormUrlEncoded
    @POST("api/admin/send_announcement.php")
    Call<StandardResponse> sendAnnouncement(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("audience") String audience,
        @Field("title") String title,
        @Field("message") String message
    );

    /**
     * String fields left null are dropped from the body, but vendorId is an int and is always
     * sent; the amount travels as a string.
     */
    @FormUrlEncoded
    @POST("api/admin/update_order_details.php")
    Call<StandardResponse> updateOrderDetails(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId,
        @Field("status") String status,
        @Field("total_amount") String totalAmount,
        @Field("scheduled_date") String scheduledDate,
        @Field("scheduled_time") String scheduledTime,
        @Field("vendor_id") int vendorId
    );

    /**
     * Creates a booking from the three ids alone; no date, time or amount is sent.
     */
    @FormUrlEncoded
    @POST("api/admin/create_order.php")
    Call<StandardResponse> createOrder(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("client_id") int clientId,
        @Field("service_id") int serviceId,
        @Field("vendor_id") int vendorId
    );

    /**
     * role filters the user list and page chooses the page, the same pairing getAllOrders uses
     * with status.
     */
    @FormUrlEncoded
    @POST("api/admin/get_all_users.php")
    Call<UserListResponse> getAllUsers(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("role") String role,
        @Field("page") int page
    );

    @FormUrlEncoded
    @POST("api/admin/verify_vendor.php")
    Call<StandardResponse> verifyVendor(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("vendor_id") int vendorId,
        @Field("action") String action,
        @Field("reason") String reason
    );

    @FormUrlEncoded
    @POST("api/admin/approve_vendor.php")
    Call<StandardResponse> reviewVendor(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("vendor_id") int vendorId,
        @Field("action") String action
    );

    /**
     * Both this and toggleVendorService post to manage_vendor_services.php; they differ in the
     * action value and extra fields the caller sends, and in the response type each reads into.
     */
    @FormUrlEncoded
    @POST("api/admin/manage_vendor_services.php")
    Call<VendorServicesToggleResponse> getVendorServicesWithStatus(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action,
        @Field("vendor_id") int vendorId
    );

    /**
     * service_id and status are strings here, unlike the int ids elsewhere in this interface.
     */
    @FormUrlEncoded
    @POST("api/admin/manage_vendor_services.php")
    Call<StandardResponse> toggleVendorService(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action,
        @Field("vendor_id") int vendorId,
        @Field("service_id") String serviceId,
        @Field("status") String status
    );

    @FormUrlEncoded
    @POST("api/admin/manage_services.php")
    Call<StandardResponse> manageServices(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action
    );

    /**
     * field and value are a generic name-value pair, posted with the action to the same script
     * manageServices uses.
     */
    @FormUrlEncoded
    @POST("api/admin/manage_services.php")
    Call<StandardResponse> updateServicePrice(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action,
        @Field("service_id") int serviceId,
        @Field("field") String field,
        @Field("value") String value
    );

    @FormUrlEncoded
    @POST("api/admin/manage_banners.php")
    Call<StandardResponse> manageBanners(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action,
        @Field("id") int id
    );

    @FormUrlEncoded
    @POST("api/admin/manage_coupons.php")
    Call<StandardResponse> manageCoupons(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action,
        @Field("id") int id
    );

    /**
     * Like manageServices, this carries nothing beyond the action.
     */
    @FormUrlEncoded
    @POST("api/admin/manage_settings.php")
    Call<StandardResponse> manageSettings(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("action") String action
    );

    @FormUrlEncoded
    @POST("api/admin/unassign_order.php")
    Call<StandardResponse> unassignOrder(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("booking_id") int bookingId
    );

    /**
     * All three contact fields are sent together; a null string among them is left out of the form
     * body.
     */
    @FormUrlEncoded
    @POST("api/admin/update_full_user_details.php")
    Call<StandardResponse> updateUserDetails(
        @Field("token") String token,
        @Field("admin_id") int adminId,
        @Field("user_id") int userId,
        @Field("full_name") String fullName,
        @Field("phone") String phone,
        @Field("email") String email
    );

    @Multipart
    @POST("api/admin/update_vendor_document.php")
    Call<StandardResponse> updateVendorDocument(
        @Part("token") RequestBody token,
        @Part("admin_id") RequestBody adminId,
        @Part("user_id") RequestBody userId,
        @Part("doc_type") RequestBody docType,
        @Part("action") RequestBody action,
        @Part MultipartBody.Part document
    );
}
