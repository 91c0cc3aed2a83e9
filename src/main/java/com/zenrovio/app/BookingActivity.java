/*
 * Turns one of three intent sources into a fixed list of OrderLine entries, lets the client choose
 * one of seven days and one hourly slot, and posts a BookingRequest through ClientApiClient.
 * readOrder has to run before showLines and updateTotal, because both read lines. The slot index
 * always points into slots, which is rebuilt on each date change, so changing the date clears the
 * slot choice. The address and coordinates are reloaded from client_prefs on every resume. A
 * coupon discount is kept only once the server accepts the code, and it is subtracted from the
 * subtotal for display. With no network, or when the call fails with an IOException, the request
 * goes to OfflineBookingManager and the screen closes as it does after a confirmed booking.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.adapters.booking.TimeSlotAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.components.SwipeConfirmButton;
import com.zenrovio.app.models.booking.BookingRequest;
import com.zenrovio.app.models.booking.BookingResponse;
import com.zenrovio.app.models.booking.CouponResponse;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.OfflineBookingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checkout. The order is one service (extras service_id, service_name, service_price,
 * service_category, service_image; dealer_client_name and dealer_client_phone when a dealer books
 * for a customer), the cart as cart_data (a JSON array of {id, name, price, quantity, category}),
 * or with no extras the CartManager's contents. The client picks a date and time slot, may add
 * notes and a coupon, and swipes to place the order. With no network the booking is queued and
 * ClientMainActivity sends it later.
 */
public class BookingActivity extends AppCompatActivity {

    /** One service of the order. */
    static class OrderLine {
        String id, name, category;
        /**
         * Prices are whole rupees per unit, and a line's amount is price * quantity.
         */
        int price, quantity;
    }

    /**
     * Slots are hourly from FIRST_HOUR to LAST_HOUR inclusive, which gives 12 slots a day, from 9
     * AM to 8 PM.
     */
    private static final int FIRST_HOUR = 9;
    private static final int LAST_HOUR  = 20;   // last slot starts at 8 PM

    /**
     * readOrder fills this once, and later code only reads it.
     */
    private final List<OrderLine> lines = new ArrayList<>();
    /**
     * True for both cart sources. It makes finishBooking empty CartManager.
     */
    private boolean fromCart;
    /**
     * A non-null dealerClientName marks a dealer booking. It selects the fixer_prefs token and
     * skips the move to the client's bookings tab.
     */
    private String dealerClientName, dealerClientPhone;

    private TextView tvSelectedAddress, tvSelectedTime, tvSummaryTotal;
    private EditText etNotes, etCoupon;
    private LinearLayout dateSlotsContainer;
    private RecyclerView rvTimeSlots;
    private SwipeConfirmButton btnPlaceOrder;

    /**
     * dates and dateViews run in parallel, with index 0 for today and index 6 for six days later.
     */
    private final List<Calendar> dates = new ArrayList<>();
    private final List<View> dateViews = new ArrayList<>();
    private final List<String> slots = new ArrayList<>();
    private int selectedDateIdx = 0;
    /**
     * -1 means no slot is chosen. selectDate resets it to -1, and placeOrder refuses to send while
     * it is -1.
     */
    private int selectedSlotIdx = -1;

    /**
     * An empty address means none is chosen yet, and placeOrder refuses to send.
     */
    private String address = "";
    private double lat, lng;
    /**
     * appliedCoupon stays null and discount stays 0 until the server accepts a code. A rejected
     * code clears both, but a failed network call leaves them unchanged.
     */
    private String appliedCoupon;
    private double discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        com.zenrovio.app.utils.ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        // This must come before showLines and updateTotal, which read lines.
        readOrder();

        tvSelectedAddress  = findViewById(R.id.tvSelectedAddress);
        tvSelectedTime     = findViewById(R.id.tvSelectedTime);
        tvSummaryTotal     = findViewById(R.id.tvSummaryTotal);
        etNotes            = findViewById(R.id.etBookingNotes);
        etCoupon           = findViewById(R.id.etCouponCode);
        dateSlotsContainer = findViewById(R.id.dateSlotsContainer);
        rvTimeSlots        = findViewById(R.id.rvTimeSlots);
        btnPlaceOrder      = findViewById(R.id.btnPlaceOrder);

        findViewById(R.id.btnBookingBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnApplyCoupon).setOnClickListener(v -> applyCoupon());
        // The picker stores its choice in client_prefs, where onResume reads it back.
        tvSelectedAddress.setOnClickListener(v -> startActivity(
                new Intent(this, LocationPickerActivity.class).putExtra("from_addresses", true)));
        // Each early return in placeOrder calls reset on the button, so the client can swipe
        // again.
        btnPlaceOrder.setOnSwipeCompleteListener(this::placeOrder);
        // Three slots per row, so the 12 daily slots fill four rows.
        rvTimeSlots.setLayoutManager(new GridLayoutManager(this, 3));

        // buildDates ends in selectDate(0), which needs rvTimeSlots' layout manager and
        // tvSelectedTime, both set above.
        showLines();
        buildDates();
        loadAddress();
        updateTotal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address may have been changed on another screen meanwhile.
        loadAddress();
    }

    // ── Order ─────────────────────────────────────────────────────
    private void readOrder() {
        // Only one source is used, in a fixed priority: a service_id extra, then cart_data, then
        // CartManager.
        Intent in = getIntent();
        dealerClientName  = in.getStringExtra("dealer_client_name");
        dealerClientPhone = in.getStringExtra("dealer_client_phone");
        String cartData = in.getStringExtra("cart_data");

        // hasExtra tests for presence only. A single service sent without a price is ordered at 0.
        if (in.hasExtra("service_id")) {
            OrderLine line = new OrderLine();
            line.id       = in.getStringExtra("service_id");
            line.name     = in.getStringExtra("service_name");
            line.category = in.getStringExtra("service_category");
            line.price    = in.getIntExtra("service_price", 0);
            line.quantity = 1;
            lines.add(line);
        } else if (cartData != null) {
            // fromCart is set even if parsing fails. A bad element stops the loop, and the lines
            // already added stay.
            fromCart = true;
            try {
                JSONArray array = new JSONArray(cartData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    OrderLine line = new OrderLine();
                    // optString without a fallback gives "" for a missing id or name. category has
                    // a null fallback instead.
                    line.id       = o.optString("id");
                    line.name     = o.optString("name");
                    line.category = o.optString("category", null);
                    line.price    = o.optInt("price", 0);
                    // A missing quantity counts as 1 and a missing price as 0.
                    line.quantity = o.optInt("quantity", 1);
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // "Book again" and other callers fill the cart first and pass nothing.
            fromCart = true;
            // Quantities are keyed by service id. A service with no entry in this map is ordered
            // once.
            Map<String, Integer> quantities = CartManager.getInstance().getCartQuantities();
            for (ServicesResponse.ServiceItem s : CartManager.getInstance().getCartServices().values()) {
                OrderLine line = new OrderLine();
                line.id       = s.id;
                line.name     = s.name;
                line.category = s.category;
                line.price    = s.price;
                Integer qty   = quantities.get(s.id);
                line.quantity = qty != null ? qty : 1;
                lines.add(line);
            }
        }
    }

    private void showLines() {
        LinearLayout container = findViewById(R.id.cartItemsContainer);
        // Clearing the container first keeps a repeated call from adding the same rows twice.
        container.removeAllViews();
        for (OrderLine line : lines) {
            View row = getLayoutInflater().inflate(R.layout.item_booking_cart, container, false);
            ((TextView) row.findViewById(R.id.tvBookingCartItemName)).setText(line.name);
            ((TextView) row.findViewById(R.id.tvBookingCartItemQty)).setText("x" + line.quantity);
            ((TextView) row.findViewById(R.id.tvBookingCartItemPrice)).setText("Rs " + (line.price * line.quantity));
            container.addView(row);
        }
    }

    /**
     * Sums price * quantity over all lines in int arithmetic. For example, 250 x 2 plus 400 x 1
     * gives 900. The same value is sent to validateCoupon.
     */
    private int subtotal() {
        int total = 0;
        for (OrderLine line : lines) total += line.price * line.quantity;
        return total;
    }

    private void updateTotal() {
        // discount is a double, so the total is rounded. With a subtotal of 900 and a discount of
        // 90, the text reads "Total: Rs 810 (Rs 90 off)".
        long total = Math.round(subtotal() - discount);
        tvSummaryTotal.setText(discount > 0
                ? "Total: Rs " + total + " (Rs " + Math.round(discount) + " off)"
                : "Total: Rs " + total);
    }

    private void loadAddress() {
        SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
        // Read fresh each time, so a change made on the picker screen shows up after onResume.
        address = prefs.getString("client_address", "");
        try {
            // Parse errors are swallowed. Whichever of lat and lng was not yet assigned keeps its
            // previous value, which is 0 on the first load.
            lat = Double.parseDouble(prefs.getString("client_lat", "0"));
            lng = Double.parseDouble(prefs.getString("client_lng", "0"));
        } catch (Exception ignored) {}
        tvSelectedAddress.setText(address.isEmpty() ? "Please select an address" : address);
    }

    // ── Date and time ─────────────────────────────────────────────
    private void buildDates() {
        // Each date is a clone of now moved forward by whole days. Only its day, month and year
        // are formatted later.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dayFmt = new SimpleDateFormat("EEE\ndd MMM", Locale.ENGLISH);
        // The cast truncates the density, so a density of 2.75 gives 2, and 12 * dp is then 24 px.
        int dp = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < 7; i++) {
            Calendar cal = (Calendar) now.clone();
            cal.add(Calendar.DAY_OF_YEAR, i);
            dates.add(cal);

            TextView chip = new TextView(this);
            chip.setText(i == 0 ? "Today\n" + new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(cal.getTime())
                    : dayFmt.format(cal.getTime()));
            chip.setGravity(Gravity.CENTER);
            chip.setTextColor(Color.WHITE);
            chip.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(8 * dp);
            chip.setLayoutParams(lp);
            // The lambda needs a final copy of the loop index.
            final int idx = i;
            chip.setOnClickListener(v -> selectDate(idx));
            dateSlotsContainer.addView(chip);
            dateViews.add(chip);
        }
        // Selects today, so its slots show as soon as the screen opens.
        selectDate(0);
    }

    /** Shows the slots of the chosen day; on today the hours already begun are booked out. */
    private void selectDate(int idx) {
        selectedDateIdx = idx;
        // Availability differs per day, so a slot chosen for another date must not carry over.
        selectedSlotIdx = -1;
        for (int i = 0; i < dateViews.size(); i++) {
            dateViews.get(i).setBackgroundResource(i == idx
                    ? R.drawable.bg_date_slot_active : R.drawable.bg_date_slot_inactive);
        }
        slots.clear();
        List<Boolean> available = new ArrayList<>();
        // Availability is judged against the current hour, read each time a date is selected.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
            // Builds 12-hour labels: 9 gives "09:00 AM", 12 gives "12:00 PM", 13 gives "01:00 PM"
            // and 20 gives "08:00 PM".
            slots.add(String.format(Locale.US, "%02d:00 %s", h > 12 ? h - 12 : h, h >= 12 ? "PM" : "AM"));
            // Later days offer every slot. Today offers only hours after the current one: at 14:30
            // the first open slot is 3 PM, and from 20:00 on no slot is open.
            available.add(idx > 0 || h > currentHour);
        }
        // A fresh adapter replaces the old one on each date change. Its callback stores the tapped
        // index, which refers into slots.
        rvTimeSlots.setAdapter(new TimeSlotAdapter(slots, available, -1, index -> {
            selectedSlotIdx = index;
            showSelectedTime();
        }));
        // Shows the prompt text, since the slot choice was just cleared.
        showSelectedTime();
    }

    private void showSelectedTime() {
        if (selectedSlotIdx < 0) {
            tvSelectedTime.setText("Select a time slot");
        } else {
            // Shows the day name, the day and month of the chosen date, a bullet, then the slot
            // label.
            tvSelectedTime.setText(new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH)
                    .format(dates.get(selectedDateIdx).getTime()) + " • " + slots.get(selectedSlotIdx));
        }
    }

    // ── Coupon ────────────────────────────────────────────────────
    private void applyCoupon() {
        String code = etCoupon.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "Please enter a coupon code", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server validates the code against the current subtotal, and the discount it returns
        // is used as given.
        ClientApiClient.getApi(this).validateCoupon(code, subtotal()).enqueue(new Callback<CouponResponse>() {
            @Override
            public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {
                CouponResponse body = response.body();
                // Success needs all three: an HTTP success code, a body, and the body's success
                // flag.
                if (response.isSuccessful() && body != null && body.success) {
                    // The code captured for this call is the one sent with the order, even if the
                    // field is edited afterward.
                    appliedCoupon = code;
                    discount = body.discount;
                    Toast.makeText(BookingActivity.this,
                            body.message != null ? body.message : "Coupon applied", Toast.LENGTH_SHORT).show();
                } else {
                    // Any rejection clears an earlier coupon, so an old discount never stays next
                    // to a rejected code.
                    appliedCoupon = null;
                    discount = 0;
                    // The message comes from body.message first, then body.error. With no body, or
                    // neither field, the default text is used.
                    String msg = body == null ? null : body.message != null ? body.message : body.error;
                    Toast.makeText(BookingActivity.this,
                            msg != null ? msg : "Invalid coupon code", Toast.LENGTH_SHORT).show();
                }
                // Runs after either outcome, so the shown total matches the current discount.
                updateTotal();
            }

            @Override
            public void onFailure(Call<CouponResponse> call, Throwable t) {
                // A network failure leaves any coupon already applied, and its discount, in place.
                Toast.makeText(BookingActivity.this, "Could not check the coupon. Please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Place order ───────────────────────────────────────────────
    private void placeOrder() {
        // The checks run in order: empty order, missing slot, missing address. Only the first
        // failing one is reported.
        if (lines.isEmpty()) {
            Toast.makeText(this, "Your cart is empty", Toast.LENGTH_SHORT).show();
            btnPlaceOrder.reset();
            return;
        }
        if (selectedSlotIdx < 0) {
            Toast.makeText(this, "Please select a time slot", Toast.LENGTH_SHORT).show();
            btnPlaceOrder.reset();
            return;
        }
        if (address.isEmpty()) {
            Toast.makeText(this, "Please select an address", Toast.LENGTH_SHORT).show();
            btnPlaceOrder.reset();
            return;
        }

        // Each service goes out with only its id, price and quantity. Name and category are used
        // only for display.
        BookingRequest request = new BookingRequest();
        request.services = new ArrayList<>();
        for (OrderLine line : lines) {
            BookingRequest.ServiceItem item = new BookingRequest.ServiceItem();
            item.id = line.id;
            item.price = line.price;
            item.quantity = line.quantity;
            request.services.add(item);
        }
        // Locale.US keeps the digits ASCII on any device locale. The time goes out as the slot
        // label, such as "03:00 PM".
        request.scheduledDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dates.get(selectedDateIdx).getTime());
        request.scheduledTime = slots.get(selectedSlotIdx);
        request.address = address;
        request.latitude = lat;
        request.longitude = lng;
        // Blank notes are sent as an empty string.
        request.notes = etNotes.getText().toString().trim();
        // This is null unless the server accepted a code.
        request.couponCode = appliedCoupon;
        request.dealerClientName = dealerClientName;
        request.dealerClientPhone = dealerClientPhone;
        // 0,0 is the default when no coordinates are stored, so no map link is added then.
        if (lat != 0 || lng != 0) request.locationMapLink = "https://maps.google.com/?q=" + lat + "," + lng;

        // Offline, the request is queued and the screen closes without any network call.
        if (!isOnline()) {
            queueOffline(request);
            return;
        }

        // A dealer books with its own session, kept in fixer_prefs.
        String token = getSharedPreferences(dealerClientName != null ? "fixer_prefs" : "client_prefs", MODE_PRIVATE)
                .getString("api_token", "");
        ClientApiClient.getApi(this).createBooking("Bearer " + token, request).enqueue(new Callback<BookingResponse>() {
            @Override
            public void onResponse(Call<BookingResponse> call, Response<BookingResponse> response) {
                BookingResponse body = response.body();
                if (response.isSuccessful() && body != null && body.success) {
                    // If orderNumber is missing, the bookingId is used, as in "Order #42".
                    finishBooking("Booking confirmed! Order " + (body.orderNumber != null ? body.orderNumber : "#" + body.bookingId));
                } else {
                    // With no error text, the HTTP code is shown, as in "Booking failed (500)".
                    String msg = body != null && body.error != null ? body.error : "Booking failed (" + response.code() + ")";
                    Toast.makeText(BookingActivity.this, msg, Toast.LENGTH_LONG).show();
                    btnPlaceOrder.reset();
                }
            }

            @Override
            public void onFailure(Call<BookingResponse> call, Throwable t) {
                // Retrofit reports network failures as IOException. Other failures, such as an
                // unreadable response, are shown to the client, and the swipe is reset.
                if (t instanceof java.io.IOException) {
                    // The server could not be reached: keep the booking for the next sync.
                    queueOffline(request);
                } else {
                    Toast.makeText(BookingActivity.this, "Booking failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    btnPlaceOrder.reset();
                }
            }
        });
    }

    /**
     * True only when an active network reports itself connected. A missing ConnectivityManager
     * counts as offline.
     */
    private boolean isOnline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A queued booking ends the same way as a confirmed one, which includes emptying the cart.
     */
    private void queueOffline(BookingRequest request) {
        OfflineBookingManager.queueBooking(this, request);
        finishBooking("You are offline. Your booking is saved and will be sent when you are back online.");
    }

    /** Empties the cart the order came from and shows the client's bookings; a dealer goes back. */
    private void finishBooking(String message) {
        if (fromCart) {
            // Sets every service in CartManager to quantity 0, whichever cart source the order
            // came from.
            for (ServicesResponse.ServiceItem s : CartManager.getInstance().getCartServices().values()) {
                CartManager.getInstance().setQuantity(s, 0);
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (dealerClientName == null) {
            Intent intent = new Intent(this, ClientMainActivity.class);
            intent.putExtra("switch_tab", R.id.nav_client_bookings);
            // The bookings tab opens in a new task with the old task cleared, so Back cannot
            // return to this checkout.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Reached in both the client case and the dealer case.
        finish();
    }
}
