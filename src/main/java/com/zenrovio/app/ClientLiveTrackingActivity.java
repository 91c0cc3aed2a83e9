/*
 * Shows one booking's service, status and fixer, loaded through getBookingDetail. refreshRunnable
 * loads, then reposts itself; onResume starts it and onPause stops it. vendorPhone is the shared
 * state between the loads and the buttons: it is set only when a fixer with a phone number has
 * been returned, and both buttons refuse while it is null.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.BookingDetailResponse;
import com.zenrovio.app.utils.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tracks one booking (extra "booking_id", int): its status and fixer from get_booking_details.php,
 * refreshed every REFRESH_INTERVAL while the screen is in front, with call and WhatsApp buttons for
 * the fixer.
 */
public class ClientLiveTrackingActivity extends AppCompatActivity {

    /**
     * In milliseconds, so the screen refreshes every 15 seconds.
     */
    private static final int REFRESH_INTERVAL = 15000;

    /**
     * -1 if the extra is missing, and that value is still requested.
     */
    private int bookingId;
    /**
     * Stays null until a load returns a fixer with a phone number.
     */
    private String vendorPhone;
    private TextView tvServiceName, tvStatus, tvVendorName, tvVendorPhone;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadTracking();
            refreshHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_tracking);
        ThemeHelper.applySystemBars(this);

        bookingId = getIntent().getIntExtra("booking_id", -1);
        tvServiceName = findViewById(R.id.tvServiceName);
        tvStatus = findViewById(R.id.tvStatus);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvVendorPhone = findViewById(R.id.tvVendorPhone);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        // Both contact buttons depend on vendorPhone from the latest successful load.
        findViewById(R.id.btnVendorCall).setOnClickListener(v -> {
            if (vendorPhone == null) {
                Toast.makeText(this, "No fixer assigned yet", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vendorPhone)));
        });
        findViewById(R.id.btnVendorWhatsApp).setOnClickListener(v -> {
            if (vendorPhone == null) {
                Toast.makeText(this, "No fixer assigned yet", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the digits go into the wa.me link.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/" + vendorPhone.replaceAll("[^0-9]", ""))));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads now and then every REFRESH_INTERVAL until onPause ends the chain.
        refreshHandler.post(refreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the chain. A request already sent still updates the views when it answers.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    private void loadTracking() {
        ClientApiClient.getApi(this).getBookingDetail(bookingId).enqueue(new Callback<BookingDetailResponse>() {
            @Override
            public void onResponse(Call<BookingDetailResponse> call, Response<BookingDetailResponse> response) {
                // Any unusable answer returns early and leaves the views as they were.
                if (!response.isSuccessful() || response.body() == null || !response.body().success
                        || response.body().booking == null) return;
                BookingDetailResponse.BookingDetail b = response.body().booking;
                tvServiceName.setText(b.serviceName);
                // A missing status shows as PENDING. Underscores become spaces, so "in_progress"
                // shows as "IN PROGRESS".
                String status = b.status != null ? b.status.toLowerCase() : "pending";
                tvStatus.setText(status.replace("_", " ").toUpperCase());
                boolean hasVendor = b.vendorName != null && !b.vendorName.isEmpty();
                // A phone number is kept only when a fixer name is also present. Otherwise the
                // buttons report that no fixer is assigned.
                vendorPhone = hasVendor && b.vendorPhone != null && !b.vendorPhone.isEmpty() ? b.vendorPhone : null;
                // With no fixer name, the placeholder text is shown and the phone line is left
                // empty.
                tvVendorName.setText(hasVendor ? b.vendorName : "Finding a fixer for you…");
                tvVendorPhone.setText(vendorPhone != null ? vendorPhone : "");
            }

            // A failed refresh keeps what is shown; the next one tries again.
            @Override
            public void onFailure(Call<BookingDetailResponse> call, Throwable t) {}
        });
    }
}
