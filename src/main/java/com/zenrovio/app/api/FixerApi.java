/*
 * Declares the vendor-facing HTTP endpoints as a Retrofit interface, where each method returns an
 * unexecuted Call that the caller must enqueue or execute itself. Paths are relative, so they
 * resolve against the base URL of whatever Retrofit instance builds this interface. Form-encoded
 * methods send flat key/value fields, while methods that take a Map send it as the request body
 * through the instance's configured converter. Methods typed Call<Void> ignore the response body,
 * so callers can only react to the status code or a failure.
 */
package com.zenrovio.app.api;

import com.zenrovio.app.models.AnnouncementsResponse;
import com.zenrovio.app.models.AppUpdateResponse;
import com.zenrovio.app.models.LeaderboardResponse;
import com.zenrovio.app.models.OffersResponse;
import com.zenrovio.app.models.OrderResponse;
import com.zenrovio.app.models.OrdersResponse;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.VendorProfileResponse;
import com.zenrovio.app.models.VendorServicesToggleResponse;
import com.zenrovio.app.models.VendorStatsResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FixerApi {

    @GET("api/vendor/check_app_update.php")
    Call<AppUpdateResponse> checkAppUpdate();

    /**
     * Retrofit turns the boolean into the text "true" or "false" for the is_online form field.
     */
    @FormUrlEncoded
    @POST("api/vendor/update_vendor_status.php")
    Call<StatusResponse> updateOnlineStatus(@Field("is_online") boolean isOnline);

    @FormUrlEncoded
    @POST("api/vendor/update_email.php")
    Call<StatusResponse> updateEmail(@Field("email") String email);

    /**
     * The name travels as a single multipart part called new_name, and its content type comes from
     * the RequestBody the caller builds.
     */
    @Multipart
    @POST("api/vendor/submit_profile_change_request.php")
    Call<StatusResponse> submitProfileChangeRequest(@Part("new_name") RequestBody newName);

    /**
     * The map's keys and values are chosen entirely by the caller, and the converter serializes
     * them as given.
     */
    @POST("api/vendor/submit_verification.php")
    Call<StatusResponse> submitVerification(@Body Map<String, Object> verificationData);

    // ── Stats ──
    @GET("api/vendor/get_dashboard_stats.php")
    Call<VendorStatsResponse> getDashboardStats();

    @GET("api/vendor/get_top_vendors.php")
    Call<LeaderboardResponse> getLeaderboard();

    // ── Orders ──
    @GET("api/vendor/get_available_orders.php")
    Call<OrdersResponse> getAvailableOrders();

    @GET("api/vendor/get_missed_orders.php")
    Call<OrdersResponse> getMissedOrders();

    @GET("api/vendor/get_my_orders.php")
    Call<OrdersResponse> getMyOrders();

    @GET("api/vendor/get_active_order.php")
    Call<OrderResponse> getActiveOrder();

    /**
     * The order id is appended as the id query parameter, e.g. orderId 42 gives
     * get_order_details.php?id=42.
     */
    @GET("api/vendor/get_order_details.php")
    Call<OrderResponse> getOrderDetails(@Query("id") int orderId);

    @POST("api/vendor/accept_order.php")
    Call<OrderResponse> acceptOrder(@Body Map<String, Object> body);

    @POST("api/vendor/reject_order.php")
    Call<OrderResponse> rejectOrder(@Body Map<String, Object> body);

    /**
     * Only success or failure of the HTTP exchange can be observed here, because the body is
     * discarded.
     */
    @POST("api/vendor/start_work.php")
    Call<Void> startWork(@Body Map<String, Object> body);

    @POST("api/vendor/complete_work.php")
    Call<StatusResponse> completeWork(@Body Map<String, Object> body);

    /**
     * Both coordinates are sent as form fields named lat and lng.
     */
    @FormUrlEncoded
    @POST("api/vendor/update_location.php")
    Call<Void> updateLocation(@Field("lat") double lat, @Field("lng") double lng);

    @POST("api/vendor/mark_arrived.php")
    Call<Void> markArrived(@Body Map<String, Object> body);

    @POST("api/vendor/upload_initial_photos.php")
    Call<Void> uploadInitialPhotos(@Body Map<String, Object> body);

    @POST("api/vendor/add_inspection.php")
    Call<Void> addInspection(@Body Map<String, Object> body);

    // ── Services ──
    @FormUrlEncoded
    @POST("api/vendor/manage_services.php")
    Call<VendorServicesToggleResponse> getVendorServicesWithStatus(@Field("action") String action, @Field("vendor_id") int vendorId);

    /**
     * Posts to the same script that lists services, and only the action value tells the two apart;
     * status is sent as a string chosen by the caller.
     */
    @FormUrlEncoded
    @POST("api/vendor/manage_services.php")
    Call<StatusResponse> toggleVendorService(
            @Field("action") String action,
            @Field("vendor_id") int vendorId,
            @Field("service_id") int serviceId,
            @Field("status") String status);

    // ── Profile ──
    @GET("api/vendor/get_vendor_profile.php")
    Call<VendorProfileResponse> getVendorProfile();

    // ── Offers ──
    @GET("api/vendor/get_my_offers.php")
    Call<OffersResponse> getOffers();

    // ── Announcements ──
    @GET("api/vendor/get_announcements.php")
    Call<AnnouncementsResponse> getAnnouncements();

    // ── Wallet Topup ──
    @POST("api/submit_wallet_topup.php")
    Call<StatusResponse> submitWalletTopup(@Body Map<String, Object> body);
}
