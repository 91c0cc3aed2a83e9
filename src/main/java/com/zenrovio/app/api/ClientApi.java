/*
 * Declares the customer-side endpoints as a Retrofit interface covering sign-in and signup, home
 * and catalog data, bookings, profile, addresses, notifications, referrals and coupons. Some
 * methods take the caller's token as an Authorization header string, while others send no
 * credential from this interface. Bodies go as form fields, as a Map or object serialized by the
 * Retrofit converter, or not at all.
 */
package com.zenrovio.app.api;

import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.booking.BookingRequest;
import com.zenrovio.app.models.booking.BookingResponse;
import com.zenrovio.app.models.booking.CouponResponse;
import com.zenrovio.app.models.client.AddressesResponse;
import com.zenrovio.app.models.client.AvailableCouponsResponse;
import com.zenrovio.app.models.client.BookingDetailResponse;
import com.zenrovio.app.models.client.BookingsResponse;
import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ClientLoginResponse;
import com.zenrovio.app.models.client.ClientSignupResponse;
import com.zenrovio.app.models.client.HomeDataResponse;
import com.zenrovio.app.models.client.NotificationsResponse;
import com.zenrovio.app.models.client.ProfileResponse;
import com.zenrovio.app.models.client.ReferralHistoryResponse;
import com.zenrovio.app.models.client.ServicesResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClientApi {

    // --- AUTH ENDPOINTS ---

    @FormUrlEncoded
    @POST("api/signin.php")
    Call<ClientLoginResponse> clientLogin(
            @Field("phone") String phone,
            @Field("password") String password
    );

    /**
     * The Map becomes the request body through the converter, so its keys must match what
     * signup.php reads; no fields are checked here.
     */
    @POST("api/signup.php")
    Call<ClientSignupResponse> clientSignup(
            @Body Map<String, String> body
    );

    /**
     * Call<Void> means the reply body is discarded; only success or failure of the call reaches
     * the caller.
     */
    @POST("api/app_logout.php")
    Call<Void> logout();

    @FormUrlEncoded
    @POST("api/update_fcm_token.php")
    Call<StatusResponse> updateFcmToken(
            @Field("fcm_token") String token
    );

    // --- BOOKING & HOME ENDPOINTS ---

    @GET("api/get_app_home_data.php")
    Call<HomeDataResponse> getHomeData();

    @GET("api/get_categories.php")
    Call<CategoriesResponse> getCategories();

    /**
     * This and getServices hit the same script; this one adds category_id as a query parameter,
     * the other sends no parameters.
     */
    @GET("api/get_app_services.php")
    Call<ServicesResponse> getServicesByCategory(
            @Query("category_id") int categoryId
    );

    @GET("api/get_app_services.php")
    Call<ServicesResponse> getServices();

    /**
     * The header value is passed exactly as given, so any scheme prefix must already be part of
     * authToken.
     */
    @POST("api/create_booking.php")
    Call<BookingResponse> createBooking(
            @Header("Authorization") String authToken,
            @Body BookingRequest bookingRequest
    );

    /**
     * total is an int, so a fractional amount must be rounded by the caller before the check.
     */
    @FormUrlEncoded
    @POST("api/client/verify_promo.php")
    Call<CouponResponse> validateCoupon(
            @Field("code") String code,
            @Field("total") int total
    );

    // --- PROFILE & SETTINGS ENDPOINTS ---

    @GET("api/get_app_profile.php")
    Call<ProfileResponse> getProfile(
            @Header("Authorization") String authToken
    );

    /**
     * Unlike changePassword below, no Authorization header is passed here.
     */
    @POST("api/update_profile.php")
    @FormUrlEncoded
    Call<StatusResponse> updateProfile(
            @Field("full_name") String fullName,
            @Field("email") String email
    );

    @POST("api/client/change_password.php")
    @FormUrlEncoded
    Call<StatusResponse> changePassword(
            @Header("Authorization") String authToken,
            @Field("current_password") String currentPassword,
            @Field("new_password") String newPassword
    );

    @POST("api/client/delete_account.php")
    Call<StatusResponse> deleteAccount(
            @Header("Authorization") String authToken
    );

    /**
     * One endpoint serves several address operations chosen by action; the id and coordinates are
     * strings, so the caller formats latitude and longitude.
     */
    @POST("api/client/manage_addresses.php")
    @FormUrlEncoded
    Call<StatusResponse> manageAddress(
            @Header("Authorization") String authToken,
            @Field("action") String action,
            @Field("id") String addressId,
            @Field("title") String title,
            @Field("address") String addressText,
            @Field("latitude") String lat,
            @Field("longitude") String lng
    );

    @GET("api/get_notifications.php")
    Call<NotificationsResponse> getNotifications();

    @FormUrlEncoded
    @POST("api/mark_notification_read.php")
    Call<StatusResponse> markNotificationRead(
            @Field("notification_id") int notificationId
    );

    // --- BOOKINGS ---
    @GET("api/get_user_bookings.php")
    Call<BookingsResponse> getMyBookings();

    /**
     * Map<String, Object> lets the caller mix numbers and text in one serialized body.
     */
    @POST("api/cancel_booking.php")
    Call<StatusResponse> cancelBooking(
            @Body Map<String, Object> body
    );

    @POST("api/submit_review.php")
    Call<StatusResponse> submitReview(
            @Body Map<String, Object> body
    );

    @GET("api/get_booking_details.php")
    Call<BookingDetailResponse> getBookingDetail(
            @Query("id") int bookingId
    );

    // --- WALLET & REFERRAL ---

    @GET("api/client/get_referral_history.php")
    Call<ReferralHistoryResponse> getReferralHistory(
            @Header("Authorization") String authToken
    );

    /**
     * The same manage_addresses.php script that manageAddress posts to answers a GET here with the
     * saved list.
     */
    @GET("api/client/manage_addresses.php")
    Call<AddressesResponse> getSavedAddresses(
            @Header("Authorization") String authToken
    );

    @GET("api/client/get_available_coupons.php")
    Call<AvailableCouponsResponse> getAvailableCoupons(
            @Header("Authorization") String token
    );
}
