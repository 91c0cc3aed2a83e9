/*
 * Gets a booking id from the intent, asks the admin API for that order's full details using the
 * stored token and admin id, and fills the screen from the response. onCreate checks the id before
 * any request is made. loadDetails runs the call and ignores its result once the activity is
 * finishing. showDetails clears and rebuilds the item rows and the photo strip, and rewrites the
 * timeline text, so running it again doesn't duplicate them.
 */
package com.zenrovio.app.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.models.OrderFullDetailsResponse;
import com.zenrovio.app.models.OrderItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One order as the admin sees it: client, vendor, amount, its service lines, the vendor's photos
 * and the status timeline. The order comes as the int extra "booking_id" (orders list, search) or
 * as the String extra "ORDER_ID" (completion requests).
 */
public class NativeOrderDetailsActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView tvOrderId, tvStatus, tvClientName, tvClientPhone, tvAddress, tvDate, tvVendorName, tvTotalAmount;
    private TextView tvPhotoCount, tvTimeline;
    private LinearLayout itemsContainer, photosContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_order_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Order Details");
        toolbar.setNavigationOnClickListener(v -> finish());

        progressBar = findViewById(R.id.progressBar);
        tvOrderId = findViewById(R.id.tvOrderId);
        tvStatus = findViewById(R.id.tvStatus);
        tvClientName = findViewById(R.id.tvClientName);
        tvClientPhone = findViewById(R.id.tvClientPhone);
        tvAddress = findViewById(R.id.tvAddress);
        tvDate = findViewById(R.id.tvDate);
        tvVendorName = findViewById(R.id.tvVendorName);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        itemsContainer = findViewById(R.id.summaryItemsContainer);
        tvPhotoCount = findViewById(R.id.tv_photo_count);
        photosContainer = findViewById(R.id.section_photos);
        tvTimeline = findViewById(R.id.tv_timeline_header);

        // A non-zero int extra takes priority. The String extra is parsed only as a fallback, so
        // an "ORDER_ID" of " 42 " becomes 42 after trimming.
        int bookingId = getIntent().getIntExtra("booking_id", 0);
        String orderId = getIntent().getStringExtra("ORDER_ID");
        if (bookingId == 0 && orderId != null) {
            try {
                bookingId = Integer.parseInt(orderId.trim());
            } catch (NumberFormatException ignored) {
                // Left at 0: reported below like a missing id.
            }
        }
        // Zero or negative ids close the screen before any request. These come from a missing,
        // zero, negative or unparseable extra.
        if (bookingId <= 0) {
            Toast.makeText(this, "Invalid order", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Shown at once as a placeholder; showDetails replaces it with the booking reference when
        // the response has one.
        tvOrderId.setText("Order #" + bookingId);
        loadDetails(bookingId);
    }

    private void loadDetails(int bookingId) {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        // The admin id sent with the request is stored under the vendor_id key and read as 0 when
        // missing; the token defaults to empty.
        int adminId = prefs.getInt("vendor_id", 0);

        ApiClient.getAdminApi(this).getOrderFullDetails(token, adminId, bookingId).enqueue(new Callback<OrderFullDetailsResponse>() {
            @Override
            public void onResponse(Call<OrderFullDetailsResponse> call, Response<OrderFullDetailsResponse> response) {
                // A result that arrives after the screen has started closing is dropped, so the
                // views of a finishing activity are not touched.
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                OrderFullDetailsResponse res = response.body();
                // Details are shown only for a 2xx response whose body reports success and
                // includes an order. Otherwise the server's error text is used when the body has
                // one.
                if (response.isSuccessful() && res != null && res.success && res.order != null) {
                    showDetails(res);
                } else {
                    String err = res != null && res.error != null ? res.error : "Failed to load order";
                    Toast.makeText(NativeOrderDetailsActivity.this, err, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrderFullDetailsResponse> call, Throwable t) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NativeOrderDetailsActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDetails(OrderFullDetailsResponse res) {
        Order o = res.order;
        tvOrderId.setText(o.bookingReference != null ? o.bookingReference : "Order #" + o.id);
        tvStatus.setText("Status: " + o.status);
        tvClientName.setText("Client: " + (o.clientName != null ? o.clientName : "N/A"));
        tvClientPhone.setText(o.clientPhone != null ? o.clientPhone : "");
        tvAddress.setText(o.address != null ? o.address : "");
        tvDate.setText("Date: " + o.scheduledDate + " " + o.scheduledTime);
        tvVendorName.setText("Vendor: " + (o.vendorName != null && !o.vendorName.isEmpty() ? o.vendorName : "Not assigned"));
        // The int cast drops any fraction, so an amount of 1499.75 would show as "Rs 1499"; item
        // prices below are cut the same way.
        tvTotalAmount.setText("Rs " + (int) o.totalAmount);

        // Cleared first so the container holds only this response's lines.
        itemsContainer.removeAllViews();
        if (res.items != null) {
            for (OrderItem item : res.items) {
                TextView tv = new TextView(this);
                tv.setText(item.serviceName + " x" + item.quantity + " - Rs " + (int) item.price);
                itemsContainer.addView(tv);
            }
        }

        // The strip shows the selfie, then the tool photo, then the inspection photos in their
        // listed order; null fields are skipped.
        List<String> photos = new ArrayList<>();
        if (res.images != null) {
            if (res.images.selfie != null) photos.add(res.images.selfie);
            if (res.images.tool != null) photos.add(res.images.tool);
            if (res.images.inspection != null) photos.addAll(res.images.inspection);
        }
        tvPhotoCount.setText(photos.isEmpty() ? "No photos uploaded" : photos.size() + " photos");
        photosContainer.removeAllViews();
        // 96dp converted to pixels. At a density of 2.0 that is 192 px, with a right margin of 192
        // / 12 = 16 px between photos.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (String path : photos) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, size / 12, 0);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Paths are relative to the backend; full URLs are loaded as they are.
            String url = path.startsWith("http") ? path : ApiClient.BASE_URL + path;
            Glide.with(this).load(url).placeholder(android.R.drawable.ic_menu_gallery).into(iv);
            photosContainer.addView(iv);
        }

        // Each event adds a bullet line under the "Timeline" heading. For example, status
        // "assigned" at time "10:00" gives "• assigned - 10:00".
        StringBuilder timeline = new StringBuilder("Timeline");
        if (res.timeline != null) {
            for (OrderFullDetailsResponse.TimelineEvent e : res.timeline) {
                timeline.append("\n• ").append(e.status).append(" - ").append(e.time);
            }
        }
        tvTimeline.setText(timeline);
    }
}
