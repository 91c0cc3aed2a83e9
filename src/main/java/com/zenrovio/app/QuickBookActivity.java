/*
 * Runs a quick booking screen for one service category. onCreate applies the theme, binds views,
 * builds seven date chips and a grid of two-hour time slots in code, wires the buttons, and fills
 * the address from the "client_prefs" store. Date and time choices are kept in selectedDateIdx and
 * selectedTimeIdx. Picking a slot reveals the Confirm Booking button, while both Confirm Booking
 * and Book Now fade in the same confirmation overlay. The address is re-read on every resume, and
 * a bottom-sheet dialog can rewrite it or open the location picker.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.utils.ThemeHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * QuickBookActivity — Fast booking flow.
 *
 * Flow:
 *  Date & Time picker with Confirm Booking + Book Now buttons
 *  → confirmation overlay with Contact Support / Back to home
 */
public class QuickBookActivity extends AppCompatActivity {

    // ── Intent extras ────────────────────────────────────────────
    private String categorySlug;
    /**
     * Falls back to "Service" when the launching intent has no category_name extra, so the header
     * always gets a label.
     */
    private String categoryName;

    // ── Views ────────────────────────────────────────────────────
    private LinearLayout  dateTimeCard;
    /**
     * Stays hidden until showConfirmPopup runs; its first child is the panel that gets scaled in,
     * so the layout must give it at least one child.
     */
    private FrameLayout   confirmOverlay;

    // Address bar
    private TextView  tvAddress;
    /**
     * May be absent from the layout; wireButtons checks it for null before attaching a listener.
     */
    private View      btnChangeAddress;

    // Date picker
    private LinearLayout dateContainer;

    // Time slots
    private RecyclerView rvTimeSlots;

    // Buttons
    private TextView btnConfirmBooking;
    private TextView btnBookNow;

    // Header
    private TextView tvCategoryName;
    private View     btnBack;

    // Contact support
    private TextView btnContactSupport;

    // Back to home (final)
    private TextView btnBackToHome;

    // ── State ─────────────────────────────────────────────────────
    private int   selectedDateIdx = 0;
    /**
     * -1 means no slot has been picked yet; the adapter callback sets it to the tapped position,
     * from 0 to 6.
     */
    private int   selectedTimeIdx = -1;
    /**
     * Default coordinates, overwritten by loadAddress when the stored strings parse.
     */
    private double userLat = DEF_LAT;
    private double userLng = DEF_LNG;

    private final Handler handler = new Handler(Looper.getMainLooper());

    // Date list (7 days starting from today)
    private List<Calendar> dates  = new ArrayList<>();
    // Time slot list (7 two-hour slots, starting from 9:00 AM)
    private List<String> times   = new ArrayList<>();
    /**
     * Holds chip views in the same order as dates, so index i in one list matches index i in the
     * other; selectDate relies on that.
     */
    private List<View>   dateViews = new ArrayList<>();
    private TimeSlotQuickAdapter timeAdapter;

    private static final int MAP_DISPLAY_MS  = 3000;
    private static final int FIRST_SLOT      = 9;
    /**
     * Works as an exclusive bound on slot start hours: with FIRST_SLOT 9 and SLOT_INTERVAL 2 the
     * starts are 9, 11, 13, 15, 17, 19 and 21, giving seven slots, the last one ending at 11 PM.
     */
    private static final int LAST_SLOT       = 22; // 10 PM
    private static final int SLOT_INTERVAL   = 2;

    private static final double DEF_LAT = 24.8607;
    private static final double DEF_LNG = 67.0011;

    // ── onCreate ──────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        com.zenrovio.app.utils.ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_book);

        // Extras
        categorySlug = getIntent().getStringExtra("category_slug");
        categoryName = getIntent().getStringExtra("category_name");
        if (categoryName == null) categoryName = "Service";

        // bindViews must run first, because each later step reads the view fields it fills and
        // loadAddress writes into tvAddress.
        bindViews();
        setupHeader();
        buildDates();
        buildTimeSlots();
        wireButtons();
        loadAddress();
    }

    /**
     * Coordinates are stored as strings and parsed here. If either one fails, the catch skips the
     * rest, so the address text is left unchanged even though userLat may already hold the new
     * value. A missing address key shows a prompt to select one.
     */
    private void loadAddress() {
        android.content.SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
        try {
            userLat = Double.parseDouble(prefs.getString("client_lat", String.valueOf(DEF_LAT)));
            userLng = Double.parseDouble(prefs.getString("client_lng", String.valueOf(DEF_LNG)));
            String addr = prefs.getString("client_address", "Please select an address");
            tvAddress.setText(addr);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on resume picks up address changes written to the same prefs while another
        // screen was in front.
        loadAddress();
    }

    // ── Bind ──────────────────────────────────────────────────────
    private void bindViews() {
        dateTimeCard      = findViewById(R.id.dateTimeCard);
        confirmOverlay    = findViewById(R.id.confirmOverlay);

        tvAddress         = findViewById(R.id.tvQuickBookAddress);
        btnChangeAddress  = findViewById(R.id.btnChangeAddress);

        dateContainer     = findViewById(R.id.dateContainer);
        rvTimeSlots       = findViewById(R.id.rvQuickTimeSlots);
        btnConfirmBooking = findViewById(R.id.btnConfirmBooking);
        btnBookNow        = findViewById(R.id.btnBookNow);

        tvCategoryName    = findViewById(R.id.tvQuickCategoryName);
        btnBack           = findViewById(R.id.btnQuickBookBack);

        btnContactSupport = findViewById(R.id.btnContactSupport);
        btnBackToHome     = findViewById(R.id.btnBackToHome);
    }

    private void setupHeader() {
        tvCategoryName.setText(categoryName);
    }

    // ── Date Picker ───────────────────────────────────────────────
    private void buildDates() {
        // Every chip date is cloned from this single instant, so all seven share the current time
        // of day.
        Calendar now = Calendar.getInstance();
        dateContainer.removeAllViews();
        dates.clear();
        dateViews.clear();

        SimpleDateFormat dayFmt  = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat dateFmt = new SimpleDateFormat("dd",  Locale.ENGLISH);
        SimpleDateFormat monFmt  = new SimpleDateFormat("MMM", Locale.ENGLISH);

        for (int i = 0; i < 7; i++) {
            // Cloning keeps each entry independent. Adding to DAY_OF_YEAR rolls over month and
            // year, so starting on 30 December gives 1 January for i = 2.
            Calendar cal = (Calendar) now.clone();
            cal.add(Calendar.DAY_OF_YEAR, i);
            dates.add(cal);

            // Date chip view
            LinearLayout chip = new LinearLayout(this);
            chip.setOrientation(LinearLayout.VERTICAL);
            chip.setGravity(Gravity.CENTER);
            // Chips are 64 by 80 dp with an 8 dp gap at the end, converted to pixels for the
            // current screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(64), dpToPx(80));
            lp.setMarginEnd(dpToPx(8));
            chip.setLayoutParams(lp);
            chip.setPadding(dpToPx(8), dpToPx(10), dpToPx(8), dpToPx(10));

            // Day label
            TextView tvDay = new TextView(this);
            // Only the first chip reads Today; the rest show a short English weekday such as Mon,
            // because every formatter uses the ENGLISH locale.
            tvDay.setText(i == 0 ? "Today" : dayFmt.format(cal.getTime()));
            tvDay.setTextSize(11);
            tvDay.setTextColor(Color.parseColor("#AEAEB2"));
            tvDay.setGravity(Gravity.CENTER);
            chip.addView(tvDay);

            // Date number
            TextView tvDate = new TextView(this);
            tvDate.setText(dateFmt.format(cal.getTime()));
            tvDate.setTextSize(20);
            tvDate.setTextColor(Color.WHITE);
            tvDate.setGravity(Gravity.CENTER);
            tvDate.setTypeface(null, Typeface.BOLD);
            chip.addView(tvDate);

            // Month label
            TextView tvMon = new TextView(this);
            tvMon.setText(monFmt.format(cal.getTime()));
            tvMon.setTextSize(10);
            tvMon.setTextColor(Color.parseColor("#8E8E93"));
            tvMon.setGravity(Gravity.CENTER);
            chip.addView(tvMon);

            final int idx = i;
            // idx is copied into a final local so each listener keeps its own chip index.
            chip.setOnClickListener(v -> selectDate(idx));

            dateContainer.addView(chip);
            dateViews.add(chip);
        }

        // Select first by default
        selectDate(0);
    }

    /**
     * Only swaps chip backgrounds; the text colours set in buildDates are the same for active and
     * inactive chips. An index outside dateViews leaves every chip inactive.
     */
    private void selectDate(int idx) {
        selectedDateIdx = idx;
        for (int i = 0; i < dateViews.size(); i++) {
            View v = dateViews.get(i);
            if (i == idx) {
                v.setBackgroundResource(R.drawable.bg_date_slot_active);
            } else {
                v.setBackgroundResource(R.drawable.bg_date_slot_inactive);
            }
        }
    }

    // ── Time Slots ────────────────────────────────────────────────
    private void buildTimeSlots() {
        // Cleared first so a repeat call does not append a second set of labels.
        times.clear();
        for (int h = FIRST_SLOT; h < LAST_SLOT; h += SLOT_INTERVAL) {
            // Converts 24-hour values to 12-hour labels with minutes always 00. For h = 11 the end
            // hour is 13, printed as 1:00 PM, giving "11:00 AM – 1:00 PM".
            String start = String.format(Locale.US, "%d:%02d %s",
                    h > 12 ? h - 12 : h, 0, h >= 12 ? "PM" : "AM");
            String end   = String.format(Locale.US, "%d:%02d %s",
                    (h + SLOT_INTERVAL) > 12 ? (h + SLOT_INTERVAL - 12) : (h + SLOT_INTERVAL),
                    0, (h + SLOT_INTERVAL) >= 12 ? "PM" : "AM");
            times.add(start + " – " + end);
        }

        // The adapter holds this same times list. The callback stores the tapped position, reveals
        // Confirm Booking and relabels Book Now; both stay that way when another slot is tapped
        // later.
        timeAdapter = new TimeSlotQuickAdapter(times, pos -> {
            selectedTimeIdx = pos;
            btnConfirmBooking.setVisibility(View.VISIBLE);
            btnBookNow.setText("or Book Now →");
        });

        // Uses two columns, so the seven slots fill four rows with the last row half full.
        rvTimeSlots.setLayoutManager(new GridLayoutManager(this, 2));
        rvTimeSlots.setAdapter(timeAdapter);
    }

    // ── Buttons ───────────────────────────────────────────────────
    private void wireButtons() {
        // Back button
        btnBack.setOnClickListener(v -> finish());

        // Confirm booking (shown after time slot selected)
        btnConfirmBooking.setOnClickListener(v -> showConfirmPopup());

        // Book now (shows popup too)
        btnBookNow.setOnClickListener(v -> showConfirmPopup());

        // Contact support → open WhatsApp
        btnContactSupport.setOnClickListener(v -> {
            // Opens the support chat link through ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if no installed app handles the URL.
            Intent wa = new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://wa.me/15550100000"));
            startActivity(wa);
        });

        // Back to home → go back to ClientMainActivity (clear task)
        btnBackToHome.setOnClickListener(v -> {
            Intent home = new Intent(this, ClientMainActivity.class);
            // NEW_TASK combined with CLEAR_TASK drops every activity in the current task, so Back
            // from the home screen does not return here.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            // Called right after startActivity so the switch uses a fade instead of the default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });

        // Change address
        if (btnChangeAddress != null) {
            btnChangeAddress.setOnClickListener(v -> {
                showRecentAddressesDialog();
            });
        }
    }

    /**
     * Shows a bottom sheet with two choices: open the location picker with from_addresses set, or
     * save a fixed sample address. The view is inflated with a null parent because the dialog
     * supplies its own container in setContentView.
     */
    private void showRecentAddressesDialog() {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        android.view.View view = getLayoutInflater().inflate(R.layout.dialog_recent_addresses, null);

        // Add New Address
        view.findViewById(R.id.btnAddNewAddress).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, LocationPickerActivity.class);
            intent.putExtra("from_addresses", true);
            startActivity(intent);
        });

        // Address 1 (fixed sample address saved to prefs)
        view.findViewById(R.id.llRecentAddress1).setOnClickListener(v -> {
            dialog.dismiss();
            android.content.SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
            // apply() updates the in-memory prefs at once and defers only the disk write, so the
            // loadAddress call right after already reads the new text. Stored coordinates are left
            // unchanged.
            prefs.edit().putString("client_address", "Home - House # 12, Street 4, Islamabad").apply();
            loadAddress(); // immediately override text
        });

        dialog.setContentView(view);
        dialog.show();
    }

    // ── Confirm Popup ─────────────────────────────────────────────
    private void showConfirmPopup() {
        // Show the confirm overlay
        confirmOverlay.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before animating, so each call fades in from fully transparent over
        // 400 ms.
        confirmOverlay.setAlpha(0f);
        confirmOverlay.animate().alpha(1f).setDuration(400).start();

        // The panel grows from 70% to full size over 500 ms, overshooting slightly with tension
        // 1.2 before it settles.
        View bsView = confirmOverlay.getChildAt(0);
        bsView.setScaleX(0.7f);
        bsView.setScaleY(0.7f);
        bsView.animate().scaleX(1f).scaleY(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();

    }

    // ── Utility ───────────────────────────────────────────────────
    private int dpToPx(int dp) {
        // Truncates toward zero: 64 dp at density 2.75 gives 176 px, and 8 dp at density 1.5 gives
        // 12 px.
        return (int)(dp * getResources().getDisplayMetrics().density);
    }

    // ── Interface ─────────────────────────────────────────────────
    interface OnTimeSelected { void onSelected(int position); }

    // ── Inner Adapter ─────────────────────────────────────────────
    static class TimeSlotQuickAdapter extends RecyclerView.Adapter<TimeSlotQuickAdapter.VH> {
        /**
         * Holds the same list instance the activity passed in, so getItemCount follows its size.
         */
        private final List<String>       slots;
        private final OnTimeSelected     listener;
        /**
         * Stays -1 until a slot is tapped, then holds the highlighted position.
         */
        private       int                selected = -1;

        TimeSlotQuickAdapter(List<String> s, OnTimeSelected l) { slots = s; listener = l; }

        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup p, int t) {
            // Each cell is a plain TextView 44 dp tall; its padding and margins are raw pixels,
            // not scaled by density.
            TextView tv = new TextView(p.getContext());
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)(44 * p.getContext().getResources().getDisplayMetrics().density)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(13);
            tv.setPadding(12, 8, 12, 8);
            // These LinearLayout params replace the ones set above and add 4 px margins on every
            // side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)(44 * p.getContext().getResources().getDisplayMetrics().density));
            lp.setMargins(4, 4, 4, 4);
            tv.setLayoutParams(lp);
            return new VH(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int p) {
            TextView tv = (TextView) h.itemView;
            tv.setText(slots.get(p));
            // Every bind restyles the cell one way or the other, so a recycled view never keeps a
            // previous slot's highlight.
            if (p == selected) {
                tv.setBackgroundResource(R.drawable.bg_date_slot_active);
                tv.setTextColor(Color.WHITE);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setBackgroundResource(R.drawable.bg_date_slot_inactive);
                tv.setTextColor(Color.parseColor("#AEAEB2"));
                tv.setTypeface(null, Typeface.NORMAL);
            }
            // The click refreshes only the old and new rows, which rebinds them with the new
            // styling, and then tells the activity. p is the position at bind time.
            tv.setOnClickListener(v -> {
                int prev = selected;
                selected = p;
                if (prev >= 0) notifyItemChanged(prev);
                notifyItemChanged(p);
                listener.onSelected(p);
            });
        }

        @Override public int getItemCount() { return slots.size(); }

        static class VH extends RecyclerView.ViewHolder {
            VH(@NonNull View v) { super(v); }
        }
    }
}
