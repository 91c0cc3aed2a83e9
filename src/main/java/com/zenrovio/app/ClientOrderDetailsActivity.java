/*
 * onCreate fills the screen from the list's extras with both action buttons hidden, then
 * loadDetails asks the server for the booking and bind replaces every field and decides which
 * buttons show. Cancelling passes through a confirmation dialog, then cancelBooking posts
 * booking_id and, on success, runs loadDetails again so the server's new state redraws the screen.
 * Rating opens a dialog whose chosen star count and trimmed review are posted with the same
 * orderId. errorOf turns a refused cancel or review into the server's own text.
 */
package com.zenrovio.app;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.client.BookingDetailResponse;
import com.zenrovio.app.utils.ThemeHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One booking of the signed-in client, opened from the bookings list with the extras "order_id"
 * (int), "service_name" and "status", which show until get_booking_details.php answers. The booking
 * can be cancelled while the server says can_cancel, and rated once it is completed.
 */
public class ClientOrderDetailsActivity extends AppCompatActivity {

    /**
     * Read once from the "order_id" extra; without that extra the value is -1, and every request
     * below sends -1.
     */
    private int orderId;
    private TextView tvServiceName, tvOrderId, tvStatus, tvServiceDate, tvAddressDetails, tvServicePrice,
            tvVendorName, tvVendorPhone;
    private Button btnCancel, btnRateService;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_order_details);
        ThemeHelper.applySystemBars(this);

        orderId = getIntent().getIntExtra("order_id", -1);
        tvServiceName = findViewById(R.id.tvServiceName);
        tvOrderId = findViewById(R.id.tvOrderId);
        tvStatus = findViewById(R.id.tvStatus);
        tvServiceDate = findViewById(R.id.tvServiceDate);
        tvAddressDetails = findViewById(R.id.tvAddressDetails);
        tvServicePrice = findViewById(R.id.tvServicePrice);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvVendorPhone = findViewById(R.id.tvVendorPhone);
        btnCancel = findViewById(R.id.btnCancel);
        btnRateService = findViewById(R.id.btnRateService);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        btnCancel.setOnClickListener(v -> confirmCancel());
        btnRateService.setOnClickListener(v -> showRateDialog());

        // The list's values show at once; the server's booking replaces them.
        tvServiceName.setText(getIntent().getStringExtra("service_name"));
        tvOrderId.setText("Booking #" + orderId);
        showStatus(getIntent().getStringExtra("status"));
        // Both actions stay hidden until bind has the server's can_cancel and status, so neither
        // can be tapped while only the list's status is known.
        btnCancel.setVisibility(View.GONE);
        btnRateService.setVisibility(View.GONE);

        loadDetails();
    }

    /**
     * A null status shows as PENDING; underscores become spaces and the text is upper-cased, so
     * "in_progress" shows as IN PROGRESS.
     */
    private void showStatus(String status) {
        String s = status != null ? status.toLowerCase() : "pending";
        tvStatus.setText(s.replace("_", " ").toUpperCase());
    }

    /**
     * Shows the bar, fetches the booking for orderId and hands it to bind. It is also called after
     * a successful cancel, so can_cancel and the status are read again.
     */
    private void loadDetails() {
        progressBar.setVisibility(View.VISIBLE);
        ClientApiClient.getApi(this).getBookingDetail(orderId).enqueue(new Callback<BookingDetailResponse>() {
            @Override
            public void onResponse(Call<BookingDetailResponse> call, Response<BookingDetailResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Anything short of a successful body with success and a booking only toasts, so
                // the extras' values or the last bound values stay on screen.
                if (response.isSuccessful() && response.body() != null && response.body().success
                        && response.body().booking != null) {
                    bind(response.body().booking);
                } else {
                    Toast.makeText(ClientOrderDetailsActivity.this, "Failed to load booking", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BookingDetailResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ClientOrderDetailsActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bind(BookingDetailResponse.BookingDetail b) {
        tvServiceName.setText(b.serviceName != null ? b.serviceName : "—");
        showStatus(b.status);
        // Date and time are joined by two spaces; with no date the line starts with those spaces,
        // and with neither it is empty.
        tvServiceDate.setText((b.bookingDate != null ? b.bookingDate : "")
                + (b.bookingTime != null ? "  " + b.bookingTime : ""));
        tvAddressDetails.setText(b.address != null ? b.address : "—");
        // A null amount shows as Rs. 0; otherwise the amount appears as the server sent it.
        tvServicePrice.setText("Rs. " + (b.totalAmount != null ? b.totalAmount : "0"));
        // An empty vendor name counts as no vendor, and a phone shows only beside a named vendor,
        // so a named vendor without a phone also reads Waiting for assignment.
        boolean hasVendor = b.vendorName != null && !b.vendorName.isEmpty();
        tvVendorName.setText(hasVendor ? b.vendorName : "Unassigned");
        tvVendorPhone.setText(hasVendor && b.vendorPhone != null ? b.vendorPhone : "Waiting for assignment");
        btnCancel.setVisibility(b.canCancel ? View.VISIBLE : View.GONE);
        // Rating is offered for status completed in any letter case, independent of can_cancel.
        btnRateService.setVisibility("completed".equalsIgnoreCase(b.status) ? View.VISIBLE : View.GONE);
    }

    /**
     * The No button has no listener, so it only closes the dialog; only Yes reaches cancelBooking.
     */
    private void confirmCancel() {
        new AlertDialog.Builder(this)
                .setTitle("Cancel booking")
                .setMessage("Are you sure you want to cancel this booking?")
                .setPositiveButton("Yes, cancel", (d, w) -> cancelBooking())
                .setNegativeButton("No", null)
                .show();
    }

    private void cancelBooking() {
        Map<String, Object> body = new HashMap<>();
        body.put("booking_id", orderId);
        // On success the bar stays up, because loadDetails shows it again and hides it when the
        // new booking arrives.
        progressBar.setVisibility(View.VISIBLE);
        ClientApiClient.getApi(this).cancelBooking(body).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    Toast.makeText(ClientOrderDetailsActivity.this, "Booking cancelled", Toast.LENGTH_SHORT).show();
                    loadDetails();
                } else {
                    // A refused cancel leaves the screen and buttons as they are and shows
                    // errorOf's text.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ClientOrderDetailsActivity.this, errorOf(response, "Could not cancel booking"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ClientOrderDetailsActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** dialog_rate_service: five stars and a review; Submit needs at least one star. */
    private void showRateDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_rate_service);
        TextView[] stars = {dialog.findViewById(R.id.star1), dialog.findViewById(R.id.star2),
                dialog.findViewById(R.id.star3), dialog.findViewById(R.id.star4), dialog.findViewById(R.id.star5)};
        EditText etReviewText = dialog.findViewById(R.id.etReviewText);
        // A one-element array, because the click lambdas can only capture effectively final
        // locals; 0 means no star has been chosen yet, and each new dialog starts again at 0.
        int[] rating = {0};
        for (int i = 0; i < stars.length; i++) {
            // A fresh copy on each pass, so star i reports i + 1 rather than the loop variable's
            // final value.
            int value = i + 1;
            stars[i].setOnClickListener(v -> {
                rating[0] = value;
                // Stars up to the chosen one turn amber; the rest stay grey.
                for (int j = 0; j < stars.length; j++) {
                    // Tapping the third star gives value 3: j = 0, 1 and 2 turn amber, and j = 3
                    // and 4 turn grey.
                    stars[j].setTextColor(j < value ? Color.parseColor("#F59E0B") : Color.parseColor("#9CA3AF"));
                }
            });
        }
        dialog.findViewById(R.id.btnSubmitReview).setOnClickListener(v -> {
            if (rating[0] == 0) {
                Toast.makeText(this, "Please select a rating", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> body = new HashMap<>();
            body.put("booking_id", orderId);
            body.put("rating", rating[0]);
            // The review is trimmed and may be empty; only the rating is required.
            body.put("review", etReviewText.getText().toString().trim());
            ClientApiClient.getApi(this).submitReview(body).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().success) {
                        // After a successful review the rate button disappears; bind shows it
                        // again on a later load if the status is still completed.
                        dialog.dismiss();
                        btnRateService.setVisibility(View.GONE);
                        Toast.makeText(ClientOrderDetailsActivity.this, "Thank you for your review!", Toast.LENGTH_SHORT).show();
                    } else {
                        // On refusal the dialog stays open with the chosen stars and text, so
                        // Submit can be tried again.
                        Toast.makeText(ClientOrderDetailsActivity.this, errorOf(response, "Could not submit review"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Toast.makeText(ClientOrderDetailsActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                }
            });
        });
        dialog.show();
    }

    /** The server's error or message, else the fallback. */
    private static String errorOf(Response<StatusResponse> response, String fallback) {
        // Retrofit leaves body() null for a non-2xx answer, so such a refusal always gets the
        // fallback; error wins over message when both are present.
        StatusResponse body = response.body();
        if (body != null && body.error != null) return body.error;
        if (body != null && body.message != null) return body.message;
        return fallback;
    }
}
