/*
 * Runs a vendor's home screen: an online/offline switch, the list of open orders, missed orders, a
 * daily reward card and a small earnings chart. The online flag lives in shared preferences and is
 * applied through updateStatusUI, which also starts or stops the half-minute location push and the
 * status notification. loadDashboardData is the refresh path for stats, open orders and missed
 * orders, and it is rate-limited. Order-count growth between loads triggers a full-screen
 * accept/skip popup. The reward card uses plain HTTP calls on background threads, with the web
 * view's session cookies, and posts its results back to the main thread.
 */
package com.zenrovio.app.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.MainActivity;
import com.zenrovio.app.OrderExecutionActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.MissedOrderAdapter;
import com.zenrovio.app.adapters.SlimOrderAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.models.OrderResponse;
import com.zenrovio.app.models.OrdersResponse;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.VendorStatsResponse;
import com.zenrovio.app.services.VendorOnlineService;
import com.zenrovio.app.ui.EarningsChartView;
import com.zenrovio.app.utils.NotificationHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's action listener, so taps on rows of the open-order list come back here as
 * click, accept and reject calls.
 */
public class VendorDashboardFragment extends Fragment implements SlimOrderAdapter.OnOrderActionListener {

    private SwitchMaterial switchOnline;
    private TextView statusTextIndicator;
    private View liveDot, liveBadgeContainer, emptyState;
    private TextView liveBadgeText, txtEmptyTitle, txtEmptySubtitle;
    private SwipeRefreshLayout swipeRefresh;

    private FusedLocationProviderClient fusedLocation;
    private RecyclerView rvAvailableOrders;
    private SlimOrderAdapter adapter;

    /**
     * One preferences file holds both the online flag and the "was_unapproved" marker used by the
     * approval logic.
     */
    private static final String PREFS_NAME = "vendor_status_prefs";
    private static final String KEY_IS_ONLINE = "is_online";
    /**
     * True only while code itself flips the switch, so the change listener returns early and no
     * server request is sent for a change the vendor did not make.
     */
    private boolean isUpdatingFromCode = false;
    /**
     * Mirrors the status last applied by updateStatusUI; it gates both the rescheduling of the
     * location loop and the new-order popup.
     */
    private boolean currentOnlineStatus = false;
    /**
     * Stays -1 until an order list has been received, so the first load only records a baseline
     * and never pops a dialog.
     */
    private int previousOrderCount = -1;
    private TextView tvTodayHitsCount;
    /**
     * Set by loadSpecificOrder; the next time loadDashboardData sees the order count grow, it
     * skips the popup once and clears this flag.
     */
    private boolean suppressNextPopup = false;

    // Verification popup - show only once
    private boolean verificationPopupShown = false;
    /**
     * Holds the latest new-order popup so onDestroyView can close it together with the view.
     */
    private Dialog newOrderDialog;

    // Daily Rewards Card
    private View dailyRewardCard;
    private LinearLayout rewardDaysRow;
    private TextView btnCollectReward, txtRewardMonthlyTotal, txtRewardCollected, txtRewardDaysCount;

    // Missed Orders
    private View missedOrdersSection;
    private TextView txtMissedCount;
    private RecyclerView rvMissedOrders;
    private MissedOrderAdapter missedAdapter;

    // Earnings Chart and Filters
    private EarningsChartView earningsChartView;
    private String currentTab = "all";
    /**
     * Replaced wholesale by each successful open-order load and then handed to filterOrders.
     */
    private List<Order> allOrders = new ArrayList<>();

    // GPS Live Location Push
    private static final long LOCATION_INTERVAL_MS = 30 * 1000;
    /**
     * Bound to the main looper, so each location push starts on the UI thread.
     */
    private final Handler locationHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run, so one loop continues until the status turns offline or the
     * callbacks are removed.
     */
    private final Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            pushLocationToServer();
            // Checked after the push, so a switch to offline during the interval ends the loop at
            // the next tick.
            if (currentOnlineStatus) locationHandler.postDelayed(this, LOCATION_INTERVAL_MS);
        }
    };

    // Rate limiting: avoid reloading dashboard too frequently
    private long lastDashboardLoad = 0;

    // ===================================================================
    // LIFECYCLE
    // ===================================================================
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendor_dashboard, container, false);

        // Created before the views exist, so a location push started by updateStatusUI below
        // already has a client.
        fusedLocation = LocationServices.getFusedLocationProviderClient(requireContext());

        initViews(view);
        setupRecyclerView();

        // The cached flag is shown at once, before any server reply; the stats response may later
        // replace it only on first use or right after approval.
        boolean cachedStatus = getCachedOnlineStatus();
        updateStatusUI(cachedStatus);
        swipeRefresh.setVisibility(View.VISIBLE);

        NotificationHelper.createChannels(getContext());
        // onResume runs after this and resets the rate limit, so a freshly created screen usually
        // issues this load twice.
        loadDashboardData();
        // The reward card loads on its own thread, independent of the dashboard calls and of their
        // rate limit.
        loadDailyRewardStatus();

        return view;
    }

    // ===================================================================
    // VIEW INITIALIZATION
    // ===================================================================
    private void initViews(View v) {
        rvAvailableOrders = v.findViewById(R.id.rv_available_orders);
        switchOnline = v.findViewById(R.id.switch_online);
        statusTextIndicator = v.findViewById(R.id.status_text_indicator);
        liveDot = v.findViewById(R.id.live_dot);
        liveBadgeContainer = v.findViewById(R.id.live_badge_container);
        liveBadgeText = v.findViewById(R.id.live_badge_text);
        emptyState = v.findViewById(R.id.empty_state_container);
        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        tvTodayHitsCount = v.findViewById(R.id.tv_today_hits_count);
        txtEmptyTitle = v.findViewById(R.id.txt_empty_title);
        txtEmptySubtitle = v.findViewById(R.id.txt_empty_subtitle);

        // Colours cycled by the pull-to-refresh spinner.
        swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759, 0xFFFF9500);
        // A pull inside the 10-second window is dropped by loadDashboardData, which then stops the
        // spinner itself.
        swipeRefresh.setOnRefreshListener(this::loadDashboardData);

        View btnSupport = v.findViewById(R.id.btn_support_call);
        if (btnSupport != null) {
            btnSupport.setOnClickListener(_v -> {
                animateClick(_v);
                // ACTION_DIAL only opens the dialer with the number filled in; the vendor still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(android.net.Uri.parse("tel:+15555550100"));
                startActivity(intent);
            });
        }

        if (switchOnline != null) {
            // Only real user toggles reach updateOnlineStatus; changes made by updateStatusUI or
            // by a failed request's rollback are filtered by the flag.
            switchOnline.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isUpdatingFromCode) return;
                updateOnlineStatus(isChecked);
            });
        }

        // --- Daily Rewards Card Setup ---
        dailyRewardCard = v.findViewById(R.id.dailyRewardCard);
        rewardDaysRow = v.findViewById(R.id.rewardDaysRow);
        btnCollectReward = v.findViewById(R.id.btnCollectReward);
        txtRewardMonthlyTotal = v.findViewById(R.id.txtRewardMonthlyTotal);
        txtRewardCollected = v.findViewById(R.id.txtRewardCollected);
        txtRewardDaysCount = v.findViewById(R.id.txtRewardDaysCount);

        if (btnCollectReward != null) {
            btnCollectReward.setOnClickListener(_v -> {
                animateClick(_v);
                collectDailyReward();
            });
        }

        // --- Missed Orders Section ---
        missedOrdersSection = v.findViewById(R.id.missed_orders_section);
        txtMissedCount = v.findViewById(R.id.txt_missed_count);
        rvMissedOrders = v.findViewById(R.id.rv_missed_orders);
        
        // --- Earnings Chart setup ---
        earningsChartView = v.findViewById(R.id.earningsChartView);
        // The chart gets a fixed list of seven values here; nothing else in this class updates it.
        if (earningsChartView != null) {
            List<Float> dummyData = new ArrayList<>();
            dummyData.add(1500f); dummyData.add(3200f); dummyData.add(2100f);
            dummyData.add(4500f); dummyData.add(3800f); dummyData.add(5200f);
            dummyData.add(4800f);
            earningsChartView.setData(dummyData);
        }
    }

    /**
     * Must run after initViews, since it uses the recycler views found there. When the
     * missed-orders list is absent from the layout, missedAdapter stays null and loadMissedOrders
     * does nothing.
     */
    private void setupRecyclerView() {
        rvAvailableOrders.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SlimOrderAdapter(this);
        rvAvailableOrders.setAdapter(adapter);

        if (rvMissedOrders != null) {
            rvMissedOrders.setLayoutManager(new LinearLayoutManager(getContext()));
            missedAdapter = new MissedOrderAdapter();
            rvMissedOrders.setAdapter(missedAdapter);
        }
    }

    // ===================================================================
    // ANIMATIONS
    // ===================================================================
    private void startLiveAnimation() {
        if (liveDot == null) return;
        // Fades from invisible to visible in 800 ms and back, forever, so the dot blinks once
        // every 1.6 seconds until clearAnimation.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(800);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        liveDot.startAnimation(anim);
    }

    private void stopLiveAnimation() {
        if (liveDot != null) liveDot.clearAnimation();
    }

    /**
     * Plays only while the view exists: the switch bounces to 130% and back over 400 ms, the badge
     * pulses, and the phone buzzes briefly.
     */
    private void playCelebrationAnimation() {
        if (getView() == null) return;

        if (switchOnline != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(switchOnline, "scaleX", 1f, 1.3f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(switchOnline, "scaleY", 1f, 1.3f, 1f);
            AnimatorSet bounce = new AnimatorSet();
            bounce.playTogether(scaleX, scaleY);
            bounce.setDuration(400);
            bounce.start();
        }

        if (liveBadgeContainer != null) {
            ScaleAnimation pulse = new ScaleAnimation(
                    1f, 1.4f, 1f, 1.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            pulse.setDuration(300);
            pulse.setRepeatMode(Animation.REVERSE);
            // Three repeats in reverse mode give four 300 ms runs (grow, shrink, grow, shrink), so
            // the badge ends at its normal size after 1.2 seconds.
            pulse.setRepeatCount(3);
            liveBadgeContainer.startAnimation(pulse);
        }

        // Any exception from the vibrator is swallowed so that feedback can never break the status
        // change that triggered it.
        try {
            Vibrator vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(150);
        } catch (Exception ignored) {}
    }

    /**
     * Stops the pull-to-refresh spinner if it is running; both load callbacks call it.
     */
    private void hideShimmer() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    // ===================================================================
    // DATA LOADING
    // ===================================================================
    private void loadDashboardData() {
        // Rate limit: skip if loaded less than 10 seconds ago
        long now = System.currentTimeMillis();
        // Example: last load at 100000 ms and now 105000 ms gives 5000 < 10000, so the call is
        // skipped. The lastDashboardLoad > 0 test lets the very first call through.
        if (now - lastDashboardLoad < 10000 && lastDashboardLoad > 0) {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        // Stamped before the requests start, so a load whose requests fail still blocks another
        // for 10 seconds.
        lastDashboardLoad = now;
        // Stats, open orders and missed orders are three independent requests; their replies can
        // arrive in any order.
        ApiClient.getApi(getContext()).getDashboardStats().enqueue(new Callback<VendorStatsResponse>() {
            @Override
            public void onResponse(Call<VendorStatsResponse> call, Response<VendorStatsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    VendorStatsResponse stats = response.body();
                    boolean serverStatus = stats.isOnline;

                    if (tvTodayHitsCount != null) {
                        tvTodayHitsCount.setText(String.valueOf(stats.todayHits));
                    }

                    // Check verification status
                    String verStatus = stats.verificationStatus;
                    String accStatus = stats.accountStatus;

                    // Block only for truly unapproved accounts:
                    boolean isBlocked =
                            "pending".equalsIgnoreCase(verStatus) ||
                            "rejected".equalsIgnoreCase(verStatus) ||
                            "suspended".equalsIgnoreCase(accStatus) ||
                            "banned".equalsIgnoreCase(accStatus);

                    if (isBlocked) {
                        // Block only truly unapproved accounts
                        setCachedOnlineStatus(false);
                        updateStatusUI(false);

                        if (switchOnline != null) {
                            switchOnline.setEnabled(false);
                        }

                        // Mark that this account was NOT approved
                        setWasUnapproved(true);

                        // Update empty state to show verification message
                        if (txtEmptyTitle != null) {
                            if ("pending".equals(verStatus)) {
                                txtEmptyTitle.setText("⏳ Account Under Review");
                            } else {
                                txtEmptyTitle.setText("❌ Account Not Approved");
                            }
                        }
                        if (txtEmptySubtitle != null) {
                            txtEmptySubtitle.setText("Your account is being verified. You'll be able to go online once approved.");
                        }
                        if (emptyState != null) emptyState.setVisibility(View.VISIBLE);

                        // Show verification popup only once
                        if ("pending".equalsIgnoreCase(verStatus) && !verificationPopupShown && isAdded()) {
                            verificationPopupShown = true;
                            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                                    .setTitle("⏳ Verification Pending")
                                    .setMessage("Your account is under verification. You will receive a notification once approved.\n\nFor help, contact us on WhatsApp.")
                                    .setPositiveButton("📞 Help", (d, w) -> {
                                        try {
                                            // The help button builds a prefilled chat link whose
                                            // text carries the phone number saved in
                                            // "fixer_prefs", URL-encoded as UTF-8; if anything
                                            // throws, the same link opens without the text.
                                            String phone = "15555550199";
                                            String msg = "Assalam-o-Alaikum! My verification is pending. Phone: " +
                                                    requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).getString("user_phone", "");
                                            String url = "https://wa.me/" + phone + "?text=" +
                                                    java.net.URLEncoder.encode(msg, "UTF-8");
                                            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                                        } catch (Exception e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://wa.me/15555550199")));
                                        }
                                    })
                                    .setNegativeButton("OK", null)
                                    .show();
                        } else if (!"pending".equalsIgnoreCase(verStatus) && !"approved".equalsIgnoreCase(verStatus) && !verificationPopupShown && isAdded()) {
                            verificationPopupShown = true;
                            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                                    .setTitle("⚠️ Action Required")
                                    .setMessage("Please submit your verification documents to start accepting orders.")
                                    .setPositiveButton("Verify Now", (d, w) -> startActivity(new android.content.Intent(getContext(), com.zenrovio.app.VendorOnboardingActivity.class)))
                                    .setNegativeButton("Later", (d, w) -> {
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).getBottomNavigationView().setSelectedItemId(R.id.nav_profile);
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        if (switchOnline != null) {
                            switchOnline.setEnabled(true);
                        }
                        // An account blocked on an earlier load and open now takes the server's
                        // online status once, then the marker is cleared.
                        boolean justApproved = wasUnapproved();
                        if (justApproved) {
                            setWasUnapproved(false);
                            setCachedOnlineStatus(serverStatus);
                            updateStatusUI(serverStatus);
                        } else if (previousOrderCount == -1 && !hasEverSetOnlineStatus()) {
                            setCachedOnlineStatus(serverStatus);
                            updateStatusUI(serverStatus);
                        }
                    }
                }
            }
            // On failure the cached status shown earlier simply stays.
            @Override public void onFailure(Call<VendorStatsResponse> call, Throwable t) { }
        });

        ApiClient.getApi(getContext()).getAvailableOrders().enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                // Runs for every reply, successful or not, so the spinner never stays on.
                hideShimmer();
                if (response.isSuccessful() && response.body() != null) {
                    // A body without an orders array is treated as an empty list.
                    List<Order> orders = response.body().orders != null ? response.body().orders : new ArrayList<>();

                    // Needs a baseline, a growing count and an online vendor. Example: previous 2,
                    // now 3, online gives a popup for the first order in the list; if one order
                    // left and another arrived, the count stays 2 and no popup is shown.
                    if (previousOrderCount >= 0 && orders.size() > previousOrderCount && currentOnlineStatus) {
                        Order newestOrder = orders.get(0);
                        if (isVisible()) {
                            if (getActivity() != null && !suppressNextPopup) {
                                showNewOrderDialog(newestOrder);
                            }
                        }
                        // The suppression is used up by the first growth, whether or not a dialog
                        // could be shown.
                        suppressNextPopup = false;
                    }

                    // The baseline is updated on every successful load, even while offline, so
                    // orders that arrived while offline never pop up later.
                    previousOrderCount = orders.size();
                    allOrders = orders; // Keep a reference for filtering
                    filterOrders();
                }
            }
            // A failed load keeps the old list and baseline.
            @Override public void onFailure(Call<OrdersResponse> call, Throwable t) {
                hideShimmer();
            }
        });

        // --- Load Missed Orders ---
        loadMissedOrders();
    }

    // ===================================================================
    // MISSED ORDERS
    // ===================================================================
    private void loadMissedOrders() {
        if (missedAdapter == null) return;
        ApiClient.getApi(getContext()).getMissedOrders().enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Order> missed = response.body().orders != null ? response.body().orders : new ArrayList<>();
                    missedAdapter.setOrders(missed);

                    if (missedOrdersSection != null) {
                        // The whole section is hidden when there is nothing missed.
                        missedOrdersSection.setVisibility(missed.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    if (txtMissedCount != null) {
                        txtMissedCount.setText(missed.size() + " missed");
                    }
                }
            }
            @Override public void onFailure(Call<OrdersResponse> call, Throwable t) { }
        });
    }

    // ===================================================================
    // NEW ORDER POPUP
    // ===================================================================
    private void showNewOrderDialog(Order order) {
        if (getContext() == null || getActivity() == null) return;

        // Full-screen translucent dialog that cannot be cancelled with back; only the two buttons
        // or the countdown close it.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        newOrderDialog = dialog;
        dialog.setContentView(R.layout.dialog_new_order);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvOrderId = dialog.findViewById(R.id.tvNewOrderId);
        TextView tvService = dialog.findViewById(R.id.tvNewOrderService);
        TextView tvAmount = dialog.findViewById(R.id.tvNewOrderAmount);
        TextView tvAddress = dialog.findViewById(R.id.tvNewOrderAddress);
        TextView tvTime = dialog.findViewById(R.id.tvNewOrderTime);
        TextView tvDistance = dialog.findViewById(R.id.tvNewOrderDistance);
        TextView tvCountdown = dialog.findViewById(R.id.tvNewOrderCountdown);
        MaterialButton btnAccept = dialog.findViewById(R.id.btnAcceptOrder);
        MaterialButton btnReject = dialog.findViewById(R.id.btnRejectOrder);
        View pulseRing = dialog.findViewById(R.id.newOrderPulse);

        if (tvOrderId != null) tvOrderId.setText("#" + order.id);
        if (tvService != null) tvService.setText(order.serviceName != null ? order.serviceName : "Service");
        // The amount is cast to int, so 1499.9 shows as "Rs. 1499".
        if (tvAmount != null) tvAmount.setText("Rs. " + (int) order.totalAmount);
        if (tvAddress != null) tvAddress.setText(order.address != null ? order.address : "--");
        if (tvTime != null) tvTime.setText("Scheduled: " + (order.scheduledTime != null ? order.scheduledTime : "--"));
        if (tvDistance != null) tvDistance.setText("📏 " + order.distance);

        if (pulseRing != null) {
            // The ring grows from 80% to 180% while fading from 70% to clear, every 900 ms, for as
            // long as the dialog lives.
            ObjectAnimator pulseX = ObjectAnimator.ofFloat(pulseRing, "scaleX", 0.8f, 1.8f);
            ObjectAnimator pulseY = ObjectAnimator.ofFloat(pulseRing, "scaleY", 0.8f, 1.8f);
            ObjectAnimator pulseAlpha = ObjectAnimator.ofFloat(pulseRing, "alpha", 0.7f, 0f);
            pulseX.setRepeatCount(ObjectAnimator.INFINITE);
            pulseY.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(900);
            set.playTogether(pulseX, pulseY, pulseAlpha);
            set.start();
        }

        // A one-element array lets the anonymous runnable change a counter captured from this
        // method.
        int[] secondsLeft = {30};
        Handler countdownHandler = new Handler(Looper.getMainLooper());
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the dialog is gone, by a button, the timeout or onDestroyView, the next
                // tick ends the loop.
                if (!dialog.isShowing()) return;
                // Ticks every second: the text shows 29s after one second and reaches 0 after
                // thirty, when the dialog closes. A timeout only closes it; no reject request is
                // sent.
                secondsLeft[0]--;
                if (tvCountdown != null) tvCountdown.setText("Auto-skip in " + secondsLeft[0] + "s");
                if (secondsLeft[0] <= 0) {
                    dialog.dismiss();
                } else {
                    countdownHandler.postDelayed(this, 1000);
                }
            }
        };
        countdownHandler.postDelayed(countdownRunnable, 1000);

        if (btnAccept != null) {
            btnAccept.setOnClickListener(_v -> {
                // The countdown is cancelled and the button disabled first, so the timeout or a
                // second tap cannot act while the request is in flight.
                countdownHandler.removeCallbacks(countdownRunnable);
                btnAccept.setEnabled(false);
                btnAccept.setText("Accepting...");
                java.util.Map<String, Object> body = new java.util.HashMap<>();
                body.put("booking_id", order.id);
                ApiClient.getApi(getContext()).acceptOrder(body).enqueue(new Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, Response<OrderResponse> resp) {
                        // The dialog closes on any reply, before the context check, so it never
                        // lingers after the screen is left.
                        dialog.dismiss();
                        if (getContext() == null) return;
                        // Acceptance needs HTTP success plus a true success field; otherwise the
                        // server's error text is shown, or a default.
                        if (resp.isSuccessful() && resp.body() != null && resp.body().success) {
                            Toast.makeText(getContext(), "Order Accepted!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(), OrderExecutionActivity.class);
                            intent.putExtra(OrderExecutionActivity.EXTRA_ORDER_ID, order.id);
                            // The execution screen receives the order id and a flag that photos
                            // are required.
                            intent.putExtra("EXTRA_REQUIRE_PHOTOS", true);
                            startActivity(intent);
                            loadDashboardData();
                        } else {
                            String error = resp.body() != null && resp.body().error != null ? resp.body().error : "Failed to accept";
                            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onFailure(Call<OrderResponse> call, Throwable t) { dialog.dismiss(); if (getContext() != null) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show(); }
                });
            });
        }

        if (btnReject != null) {
            btnReject.setOnClickListener(_v -> {
                // Skipping closes the dialog at once and reports to the server; the toast depends
                // only on HTTP success, a network failure is silent, and the list reloads after
                // any reply.
                countdownHandler.removeCallbacks(countdownRunnable);
                dialog.dismiss();
                java.util.Map<String, Object> body = new java.util.HashMap<>();
                body.put("booking_id", order.id);
                ApiClient.getApi(getContext()).rejectOrder(body).enqueue(new Callback<OrderResponse>() {
                    @Override public void onResponse(Call<OrderResponse> call, Response<OrderResponse> r) { if (getContext() != null) Toast.makeText(getContext(), r.isSuccessful() ? "Order skipped" : "Failed to skip order", Toast.LENGTH_SHORT).show(); loadDashboardData(); }
                    @Override public void onFailure(Call<OrderResponse> call, Throwable t) {}
                });
            });
        }

        dialog.show();
    }

    // ===================================================================
    // UI STATE HELPERS
    // ===================================================================
    private void updateStatusUI(boolean isOnline) {
        // Callers' results depend on this shared flag: the location loop and the new-order popup
        // read it.
        currentOnlineStatus = isOnline;
        // The guard brackets setChecked so the listener ignores this programmatic change.
        isUpdatingFromCode = true;
        if (switchOnline != null) switchOnline.setChecked(isOnline);
        isUpdatingFromCode = false;

        if (isOnline) {
            if (statusTextIndicator != null) { statusTextIndicator.setText("Online"); statusTextIndicator.setTextColor(0xFF34C759); }
            if (liveBadgeContainer != null) liveBadgeContainer.setVisibility(View.VISIBLE);
            if (liveBadgeText != null) { liveBadgeText.setText("LIVE"); liveBadgeText.setTextColor(0xFF34C759); }
            // The tint is cleared because the offline branch tints this same drawable red.
            if (liveDot != null) { liveDot.setBackgroundResource(R.drawable.circle_green); liveDot.getBackground().setTintList(null); }
            startLiveAnimation();
            if (txtEmptyTitle != null) txtEmptyTitle.setText("Waiting for orders...");
            if (txtEmptySubtitle != null) txtEmptySubtitle.setText("Orders will appear as soon as a client books a service");
            // The ongoing status notification appears only if the vendor's status notification
            // preference is on.
            if (getContext() != null && NotificationHelper.isNotifEnabled(getContext(), NotificationHelper.PREF_STATUS)) {
                NotificationHelper.showActiveStatusNotification(getContext());
            }
            // Removing first means repeated online calls never stack loops; the first push comes 5
            // seconds later, then every 30.
            locationHandler.removeCallbacks(locationRunnable);
            locationHandler.postDelayed(locationRunnable, 5 * 1000);
        } else {
            if (statusTextIndicator != null) { statusTextIndicator.setText("Offline"); statusTextIndicator.setTextColor(0xFFFF3B30); }
            stopLiveAnimation();
            // The badge stays visible when offline, now reading OFFLINE in red.
            if (liveBadgeContainer != null) liveBadgeContainer.setVisibility(View.VISIBLE);
            if (liveBadgeText != null) { liveBadgeText.setText("OFFLINE"); liveBadgeText.setTextColor(0xFFFF3B30); }
            // The green circle drawable is reused and tinted red for the offline dot, on its own
            // copy so other green circles stay green.
            if (liveDot != null) { liveDot.clearAnimation(); liveDot.setBackgroundResource(R.drawable.circle_green); liveDot.getBackground().mutate().setTint(0xFFFF3B30); }
            if (txtEmptyTitle != null) txtEmptyTitle.setText("You are currently offline");
            if (txtEmptySubtitle != null) txtEmptySubtitle.setText("Turn on your status to start receiving new orders");
            if (getContext() != null) NotificationHelper.cancelActiveStatusNotification(getContext());
            locationHandler.removeCallbacks(locationRunnable);
        }
    }

    /**
     * Either fine or coarse permission is enough; with neither, nothing is sent and no prompt is
     * shown.
     */
    private void pushLocationToServer() {
        if (getContext() == null || fusedLocation == null) return;
        boolean hasFine = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasFine && !hasCoarse) return;

        // Uses the last known fix, which can be null when the device has none yet; that tick is
        // then skipped. The server's reply is ignored either way.
        fusedLocation.getLastLocation().addOnSuccessListener(location -> {
            if (location == null) return;
            ApiClient.getApi(getContext()).updateLocation(location.getLatitude(), location.getLongitude()).enqueue(new Callback<Void>() {
                @Override public void onResponse(Call<Void> call, Response<Void> r) { }
                @Override public void onFailure(Call<Void> call, Throwable t) { }
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop is tied to the view; onCreateView restarts it through updateStatusUI when the
        // vendor is online.
        locationHandler.removeCallbacks(locationRunnable);
        // The new-order popup goes with the view; its countdown stops once it is not showing.
        if (newOrderDialog != null) newOrderDialog.dismiss();
    }

    // ===================================================================
    // API
    // ===================================================================
    @Override
    public void onResume() {
        super.onResume();
        // The cache may have changed while the screen was away, for example by a status reply that
        // arrived after leaving, so it is reapplied here.
        boolean cached = getCachedOnlineStatus();
        updateStatusUI(cached);
        // Clearing the stamp makes this load bypass the 10-second limit.
        lastDashboardLoad = 0; // Force refresh on resume
        loadDashboardData();
    }

    /**
     * The cache is written before the request so the choice survives leaving the screen; on
     * failure both the cache and the switch go back. The indicator, badge and location loop change
     * only after the server confirms.
     */
    private void updateOnlineStatus(boolean isOnline) {
        setCachedOnlineStatus(isOnline);
        // The reply may come after the vendor has left the screen, when getContext() is null, so
        // the toasts and the service use the application context.
        Context app = requireContext().getApplicationContext();
        ApiClient.getApi(getContext()).updateOnlineStatus(isOnline).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // A screen left meanwhile shows the cached status when it is opened again.
                    if (isAdded()) updateStatusUI(isOnline);
                    Toast.makeText(app, isOnline ? "You are now Online! 🎉" : "You are now Offline.", Toast.LENGTH_SHORT).show();
                    Intent serviceIntent = new Intent(app, VendorOnlineService.class);
                    if (isOnline) {
                        // On API 26 and later a service started from here must use
                        // startForegroundService and then promote itself to the foreground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) app.startForegroundService(serviceIntent);
                        else app.startService(serviceIntent);
                    } else {
                        app.stopService(serviceIntent);
                    }
                    // The celebration and the reload happen only when turning online and only
                    // while the fragment is still attached.
                    if (isOnline && isAdded()) {
                        playCelebrationAnimation();
                        loadDashboardData();
                    }
                } else {
                    String errorMsg = response.body() != null && response.body().message != null
                            ? response.body().message : "Failed to update status";
                    Toast.makeText(app, errorMsg, Toast.LENGTH_LONG).show();
                    // Only the switch needs rolling back, since updateStatusUI was never called
                    // for the failed change.
                    setCachedOnlineStatus(!isOnline);
                    isUpdatingFromCode = true;
                    if (switchOnline != null) switchOnline.setChecked(!isOnline);
                    isUpdatingFromCode = false;
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(app, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
                setCachedOnlineStatus(!isOnline);
                isUpdatingFromCode = true;
                if (switchOnline != null) switchOnline.setChecked(!isOnline);
                isUpdatingFromCode = false;
            }
        });
    }

    /**
     * False when detached or when nothing was stored yet.
     */
    private boolean getCachedOnlineStatus() {
        if (getContext() == null) return false;
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_ONLINE, false);
    }

    private void setCachedOnlineStatus(boolean isOnline) {
        if (getContext() == null) return;
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_IS_ONLINE, isOnline).apply();
    }

    /**
     * True after any write, including a stored false, so the first-use server adoption happens at
     * most once.
     */
    private boolean hasEverSetOnlineStatus() {
        if (getContext() == null) return false;
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(KEY_IS_ONLINE);
    }

    private boolean wasUnapproved() {
        if (getContext() == null) return false;
        // Set while the account is blocked and cleared on the first unblocked stats reply.
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("was_unapproved", false);
    }

    private void setWasUnapproved(boolean value) {
        if (getContext() == null) return;
        getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("was_unapproved", value).apply();
    }

    // ===================================================================
    // ORDER ADAPTER CALLBACKS
    // ===================================================================
    @Override
    public void onOrderClicked(Order order) { showOrderDetailModal(order); }

    @Override
    public void onOrderAccepted(Order order) { acceptOrder(order); }

    /**
     * Rejecting from the list reloads the dashboard after success and failure alike.
     */
    @Override
    public void onOrderRejected(Order order) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("booking_id", order.id);
        ApiClient.getApi(getContext()).rejectOrder(body).enqueue(new Callback<OrderResponse>() {
            @Override public void onResponse(Call<OrderResponse> call, Response<OrderResponse> r) { if (getContext() != null) Toast.makeText(getContext(), "Order Rejected", Toast.LENGTH_SHORT).show(); loadDashboardData(); }
            @Override public void onFailure(Call<OrderResponse> call, Throwable t) { if (getContext() != null) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show(); loadDashboardData(); }
        });
    }

    /**
     * Bottom sheet for one order: accept and reject close it before their requests, while ignore
     * only closes it and tells the server nothing.
     */
    private void showOrderDetailModal(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_detail, null);
        dialog.setContentView(view);

        TextView tvService = view.findViewById(R.id.tv_modal_service);
        tvService.setText(order.serviceName != null ? order.serviceName : "Service");
        TextView tvAddress = view.findViewById(R.id.tv_modal_address);
        tvAddress.setText(order.address != null ? order.address : "");
        TextView tvPrice = view.findViewById(R.id.tv_modal_price);
        tvPrice.setText("Rs. " + (int) order.totalAmount);

        View btnAccept = view.findViewById(R.id.btn_modal_accept);
        btnAccept.setOnClickListener(_v -> { animateClick(_v); dialog.dismiss(); acceptOrder(order); });
        View btnReject = view.findViewById(R.id.btn_modal_reject);
        btnReject.setOnClickListener(_v -> {
            animateClick(_v);
            dialog.dismiss();
            java.util.Map<String, Object> body = new java.util.HashMap<>();
            body.put("booking_id", order.id);
            ApiClient.getApi(getContext()).rejectOrder(body).enqueue(new Callback<OrderResponse>() {
                @Override public void onResponse(Call<OrderResponse> call, Response<OrderResponse> r) { if (getContext() != null) Toast.makeText(getContext(), "Order Rejected", Toast.LENGTH_SHORT).show(); loadDashboardData(); }
                // Unlike the list's reject, a failed network call here does not reload.
                @Override public void onFailure(Call<OrderResponse> call, Throwable t) { if (getContext() != null) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show(); }
            });
        });
        View btnIgnore = view.findViewById(R.id.btn_modal_ignore);
        btnIgnore.setOnClickListener(_v -> { animateClick(_v); dialog.dismiss(); });
        dialog.show();
    }

    /**
     * Shared by the list's accept button and the detail sheet; success opens the execution screen
     * and refreshes the dashboard.
     */
    private void acceptOrder(Order order) {
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("booking_id", order.id);
        ApiClient.getApi(getContext()).acceptOrder(body).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // The vendor may have left the screen before the reply; the order shows as assigned there.
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    Toast.makeText(getContext(), "Order Accepted!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), OrderExecutionActivity.class);
                    intent.putExtra(OrderExecutionActivity.EXTRA_ORDER_ID, order.id);
                    intent.putExtra("EXTRA_REQUIRE_PHOTOS", true);
                    startActivity(intent);
                    loadDashboardData();
                } else {
                    String error = response.body() != null && response.body().error != null ? response.body().error : "Failed to accept order";
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<OrderResponse> call, Throwable t) { if (getContext() != null) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Fetches the open orders directly, outside the rate limit, without touching allOrders or the
     * count baseline. Ids are compared as strings, so orderId "42" matches an order whose id
     * prints as 42; the first match is scrolled to and opened, and no match does nothing.
     */
    public void loadSpecificOrder(String orderId) {
        // Set before the request so a dashboard load that sees this order arrive shows no popup on
        // top of the sheet.
        suppressNextPopup = true;
        ApiClient.getApi(getContext()).getAvailableOrders().enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Order> orders = response.body().orders != null ? response.body().orders : new ArrayList<>();
                    adapter.setOrders(orders);
                    if (emptyState != null) emptyState.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                    for (int i = 0; i < orders.size(); i++) {
                        if (String.valueOf(orders.get(i).id).equals(orderId)) {
                            rvAvailableOrders.smoothScrollToPosition(i);
                            showOrderDetailModal(orders.get(i));
                            break;
                        }
                    }
                }
            }
            @Override public void onFailure(Call<OrdersResponse> call, Throwable t) {}
        });
    }

    /**
     * Shrinks the view to 93% over 80 ms, then a post 80 ms later starts the grow-back, which
     * carries its own 80 ms start offset, so it runs about 160 to 240 ms after the tap.
     */
    public static void animateClick(View v) {
        ScaleAnimation scaleDown = new ScaleAnimation(1f, 0.93f, 1f, 0.93f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(80);
        scaleDown.setFillAfter(false);
        ScaleAnimation scaleUp = new ScaleAnimation(0.93f, 1f, 0.93f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(80);
        scaleUp.setStartOffset(80);
        v.startAnimation(scaleDown);
        v.postDelayed(() -> v.startAnimation(scaleUp), 80);
    }

    // ===================================================================
    // ORDER LIST
    // ===================================================================
    private void filterOrders() {
        if (allOrders == null || allOrders.isEmpty()) {
            adapter.setOrders(new ArrayList<>());
            if (emptyState != null) emptyState.setVisibility(View.VISIBLE);
            return;
        }

        adapter.setOrders(allOrders);
        if (emptyState != null) emptyState.setVisibility(allOrders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ===================================================================
    // DAILY REWARDS
    // ===================================================================
    private void loadDailyRewardStatus() {
        // Runs on a new thread because a blocking HTTP call may not run on the main thread. The
        // web view's cookies for the base URL are sent, so this request shares that session. Only
        // a 200 reply is parsed; any other code or exception leaves the card as it was.
        new Thread(() -> {
            try {
                String cookies = android.webkit.CookieManager.getInstance().getCookie(ApiClient.BASE_URL);
                URL url = new URL(ApiClient.BASE_URL + "api/vendor/daily_reward_status.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                if (cookies != null) conn.setRequestProperty("Cookie", cookies);
                // Only connecting is limited to 10 seconds.
                conn.setConnectTimeout(10000);
                if (conn.getResponseCode() == 200) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) sb.append(line);
                    r.close();
                    JSONObject json = new JSONObject(sb.toString());
                    // The result is rendered on the main thread, since views may only change
                    // there.
                    new Handler(Looper.getMainLooper()).post(() -> renderDailyReward(json));
                }
            } catch (Exception ignored) {}
        }).start();
    }

    private void renderDailyReward(JSONObject json) {
        try {
            // A missing field reads as false, so the card stays hidden unless the server sends
            // both flags as true.
            if (!json.optBoolean("success") || !json.optBoolean("show")) {
                if (dailyRewardCard != null) dailyRewardCard.setVisibility(View.GONE);
                return;
            }
            if (dailyRewardCard != null) dailyRewardCard.setVisibility(View.VISIBLE);

            boolean alreadyCollected = json.optBoolean("already_collected_today");
            // Missing numbers read as 0, so the button could read "Collect Rs. 0".
            int todayAmount = json.optInt("today_amount");

            // Summary values
            if (txtRewardMonthlyTotal != null) txtRewardMonthlyTotal.setText("Rs. " + json.optInt("monthly_total"));
            if (txtRewardCollected != null) txtRewardCollected.setText("Collected: Rs. " + json.optInt("month_collected"));
            if (txtRewardDaysCount != null) txtRewardDaysCount.setText(json.optInt("days_collected_this_month") + " days this month");

            // Build day circles
            if (rewardDaysRow != null) {
                rewardDaysRow.removeAllViews();
                // A missing "days" array throws into the catch below, which hides the whole card.
                JSONArray days = json.getJSONArray("days");
                // Pixels per dp on this screen; at a density of 2.75 the 36 dp circle becomes 99
                // px, and casts drop fractions.
                float dp = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                for (int i = 0; i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i);
                    // A day missing any of its three fields also throws, hiding the card even if
                    // earlier days were already drawn.
                    String status = day.getString("status");
                    int amount = day.getInt("amount");
                    int dayNum = day.getInt("day");

                    LinearLayout col = new LinearLayout(getContext());
                    col.setOrientation(LinearLayout.VERTICAL);
                    col.setGravity(Gravity.CENTER);
                    // Zero width with weight 1 makes every day column share the row equally; seven
                    // days get a seventh each.
                    col.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                    // Circle
                    TextView circle = new TextView(getContext());
                    int size = (int)(36 * dp);
                    LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(size, size);
                    circleParams.bottomMargin = (int)(4 * dp);
                    circle.setLayoutParams(circleParams);
                    circle.setGravity(Gravity.CENTER);
                    circle.setTextSize(12);

                    GradientDrawable bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.OVAL);

                    // Only "collected" and "available" are recognised; every other status, null
                    // excluded since getString throws, is drawn as locked.
                    if ("collected".equals(status)) {
                        bg.setColor(0xFFF0F0FF);
                        circle.setText("✓");
                        circle.setTextColor(0xFF34C759);
                    } else if ("available".equals(status)) {
                        bg.setColor(0xFFFFD700);
                        bg.setStroke((int)(3 * dp), 0xFFFFFFFF);
                        circle.setText("🎁");
                        circle.setTextColor(0xFF764BA2);
                    } else {
                        // locked
                        bg.setColor(0x30FFFFFF);
                        bg.setStroke((int)(2 * dp), 0x40FFFFFF);
                        circle.setText("🔒");
                        circle.setTextColor(0x80FFFFFF);
                    }

                    circle.setBackground(bg);
                    col.addView(circle);

                    // Amount label
                    TextView amtLabel = new TextView(getContext());
                    amtLabel.setText("Rs." + amount);
                    amtLabel.setTextSize(8);
                    // The amount label takes the same colour family as its circle's state.
                    amtLabel.setTextColor("collected".equals(status) ? 0xFFF0F0FF : "available".equals(status) ? 0xFFFFD700 : 0x60FFFFFF);
                    amtLabel.setGravity(Gravity.CENTER);
                    col.addView(amtLabel);

                    // Day label
                    TextView dayLabel = new TextView(getContext());
                    dayLabel.setText("Day " + dayNum);
                    dayLabel.setTextSize(7);
                    dayLabel.setTextColor(0x80FFFFFF);
                    dayLabel.setGravity(Gravity.CENTER);
                    col.addView(dayLabel);

                    rewardDaysRow.addView(col);
                }
            }

            // Collect button
            if (btnCollectReward != null) {
                // Already collected disables and dims the button; otherwise it offers today's
                // amount.
                if (alreadyCollected) {
                    btnCollectReward.setText("✅ Collected! Come back tomorrow");
                    btnCollectReward.setEnabled(false);
                    btnCollectReward.setAlpha(0.5f);
                } else {
                    btnCollectReward.setText("🎁 Collect Rs. " + todayAmount);
                    btnCollectReward.setEnabled(true);
                    btnCollectReward.setAlpha(1f);
                }
            }
        } catch (Exception e) {
            if (dailyRewardCard != null) dailyRewardCard.setVisibility(View.GONE);
        }
    }

    /**
     * The button is disabled before the thread starts so repeated taps cannot send two collect
     * requests.
     */
    private void collectDailyReward() {
        if (btnCollectReward != null) {
            btnCollectReward.setEnabled(false);
            btnCollectReward.setText("Collecting...");
        }
        new Thread(() -> {
            try {
                String cookies = android.webkit.CookieManager.getInstance().getCookie(ApiClient.BASE_URL);
                URL url = new URL(ApiClient.BASE_URL + "api/vendor/collect_daily_reward.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A POST with the web view's cookies and no body.
                conn.setRequestMethod("POST");
                if (cookies != null) conn.setRequestProperty("Cookie", cookies);
                conn.setConnectTimeout(10000);
                if (conn.getResponseCode() == 200) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) sb.append(line);
                    r.close();
                    JSONObject json = new JSONObject(sb.toString());
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // On success the status is loaded again, and renderDailyReward then sets
                        // the button's final text and state.
                        if (json.optBoolean("success")) {
                            int amount = json.optInt("reward_amount");
                            Toast.makeText(getContext(), "🎉 Rs. " + amount + " added to wallet!", Toast.LENGTH_LONG).show();
                            loadDailyRewardStatus(); // refresh
                        } else {
                            Toast.makeText(getContext(), json.optString("error", "Error"), Toast.LENGTH_SHORT).show();
                            if (btnCollectReward != null) { btnCollectReward.setEnabled(true); btnCollectReward.setText("🎁 Retry"); }
                        }
                    });
                } else {
                    // Any other status is a failed collect: the catch below re-enables the button.
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(getContext(), "Network error. Try again.", Toast.LENGTH_SHORT).show();
                    if (btnCollectReward != null) { btnCollectReward.setEnabled(true); btnCollectReward.setText("🎁 Retry"); }
                });
            }
        }).start();
    }
}
