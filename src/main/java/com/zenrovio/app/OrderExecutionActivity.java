/*
 * Runs one booking on screen through four states, ASSIGNED, ARRIVED, IN_PROGRESS and COMPLETED,
 * starting from the order id passed in the intent. loadOrderDetails fetches the order, and
 * bindOrderData picks the starting state from the server's vendor and booking statuses.
 * updateState then shows the matching sections and relabels the single main button.
 * handleMainAction sends the request for the current state, and only a successful reply moves
 * updateState forward, while location tracking in ASSIGNED can trigger arrival by itself. One
 * camera launcher serves both the arrival selfie and tools dialog and the inspection slots;
 * selfieCaptureMode and pendingCameraPosition decide where each photo goes.
 */
package com.zenrovio.app;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.adapters.InspectionAdapter;
import com.zenrovio.app.adapters.PhotoGalleryAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.helpers.ImageCompressor;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.models.OrderResponse;
import com.zenrovio.app.models.StatusResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the inspection adapter's click listener, so a tap on an inspection row arrives at
 * onInspectionClick with the slot's position.
 */
public class OrderExecutionActivity extends AppCompatActivity
        implements InspectionAdapter.OnInspectionClickListener {

    /**
     * Read as an int extra. If the extra is missing, the default -1 makes onCreate close the
     * activity.
     */
    public static final String EXTRA_ORDER_ID = "extra_order_id";

    // ── Section containers ───────────────────────────────────────
    private View sectionAssigned, sectionArrived, sectionInProgress;
    private View sectionPhotos;
    private View cardDistance, bannerAllComplete, cardInspectionProgress;
    private View mapContainer;

    // ── Views ────────────────────────────────────────────────────
    private TextView tvOrderId, tvClientName, tvAddress, tvAmount, tvDate, tvTime;
    private TextView tvTimer, tvDistance, tvCurrentStatus, tvInspectionCount, tvPhotoCount, tvNoPhotos;
    private ImageView ivClient, ivStaticMap;
    private MaterialButton btnMainAction;
    private ProgressBar progressInspection;
    private RecyclerView rvInspections, rvPhotos;

    // ── Adapters ─────────────────────────────────────────────────
    private InspectionAdapter inspectionAdapter;
    private PhotoGalleryAdapter photoGalleryAdapter;

    // ── State ────────────────────────────────────────────────────
    private int orderId;
    private Order currentOrder;
    /**
     * Holds one of "ASSIGNED", "ARRIVED", "IN_PROGRESS" or "COMPLETED". Only updateState writes
     * it. handleMainAction and the permission result read it to decide what to do.
     */
    private String currentState = "ASSIGNED";
    /**
     * Cleared after the dialog has been shown once, so a later bindOrderData (for example after
     * the completion broadcast) does not open the arrival dialog again.
     */
    private boolean requireInitialPhotos = false;  // from EXTRA_REQUIRE_PHOTOS intent
    /**
     * A latch: the first location fix inside the arrival radius sets it. After that, every fix
     * returns early, so the distance label also stops updating.
     */
    private boolean autoArriveDone = false;
    /**
     * Set by startTimer. timerRunnable measures elapsed time from this value on each tick.
     */
    private long startTimeMillis = 0;
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;
    private BroadcastReceiver orderCompletedReceiver;
    /**
     * Index of the inspection slot waiting for a camera result, or -1 when none. A non-null
     * selfieCaptureMode takes precedence over it in onPhotoCaptured.
     */
    private int pendingCameraPosition = -1;

    // Dialogs & Photos
    private BottomSheetDialog selfieToolsDialog;
    private Bitmap selfieBitmap, toolsBitmap;
    /**
     * Tells onPhotoCaptured which arrival bitmap the next camera result fills. It is reset to null
     * after every capture.
     */
    private String selfieCaptureMode = null; // "selfie" or "tools"
    private ActivityResultLauncher<Intent> cameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated below pick it up.
        com.zenrovio.app.utils.ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_execution);

        orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, -1);
        requireInitialPhotos = getIntent().getBooleanExtra("EXTRA_REQUIRE_PHOTOS", false);
        // Without a valid id there is nothing to load, so the activity finishes before the timer,
        // launcher, views or receiver are set up.
        if (orderId == -1) { finish(); return; }

        // Turns elapsed milliseconds into HH:MM:SS; for example 3,725,000 ms gives secs 3725, mins
        // 62, hrs 1 and shows "01:02:05". It reposts itself every second until onDestroy removes
        // it.
        timerRunnable = () -> {
            long diff = System.currentTimeMillis() - startTimeMillis;
            int secs = (int)(diff / 1000);
            int mins = secs / 60;
            int hrs  = mins / 60;
            tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins%60, secs%60));
            timerHandler.postDelayed(timerRunnable, 1000);
        };

        // Registered in onCreate because result launchers must be registered before the activity
        // starts. ACTION_IMAGE_CAPTURE is launched without an output location, so the camera
        // returns a small bitmap under the "data" extra.
        cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Bitmap bmp = (Bitmap) result.getData().getExtras().get("data");
                    if (bmp != null) onPhotoCaptured(bmp);
                }
            }
        );

        initViews();
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        loadOrderDetails();

        // Completion receiver
        orderCompletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String bId = intent.getStringExtra("booking_id");
                if (bId != null && bId.equals(String.valueOf(orderId))) {
                    String payout     = intent.getStringExtra("vendor_payout");
                    String commission = intent.getStringExtra("commission");
                    String points     = intent.getStringExtra("points");
                    showCompletionToast(payout, commission, points);
                    loadOrderDetails();
                }
            }
        };
        try {
            // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from inside this app. Any
            // exception from registration is swallowed, and the screen simply gets no completion
            // updates.
            ContextCompat.registerReceiver(this, orderCompletedReceiver, new IntentFilter("com.zenrovio.ORDER_COMPLETED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) { }
    }

    // ── Init Views ────────────────────────────────────────────────

    private void initViews() {
        // Must run before loadOrderDetails because the network callbacks write to these views.
        // tvCurrentStatus, mapContainer, ivStaticMap, bannerAllComplete and cardInspectionProgress
        // are null-checked in places; the other views are used directly.
        tvOrderId    = findViewById(R.id.tv_order_id);
        tvClientName = findViewById(R.id.tv_client_name);
        tvAddress    = findViewById(R.id.tv_address);
        tvAmount     = findViewById(R.id.tv_total_amount);
        tvDate       = findViewById(R.id.tv_date);
        tvTime       = findViewById(R.id.tv_time);
        tvTimer      = findViewById(R.id.tv_timer);
        ivClient     = findViewById(R.id.iv_client);
        tvDistance   = findViewById(R.id.tv_distance);
        tvCurrentStatus    = findViewById(R.id.tv_current_status);
        tvInspectionCount  = findViewById(R.id.tv_inspection_count);
        progressInspection = findViewById(R.id.progress_inspection);

        sectionAssigned   = findViewById(R.id.section_assigned);
        sectionArrived    = findViewById(R.id.section_arrived);
        sectionInProgress = findViewById(R.id.section_in_progress);
        cardDistance      = findViewById(R.id.card_distance);
        bannerAllComplete = findViewById(R.id.banner_all_complete);
        cardInspectionProgress = findViewById(R.id.card_inspection_progress);
        mapContainer          = findViewById(R.id.map_container);
        ivStaticMap           = findViewById(R.id.iv_static_map);

        // Both start hidden. updateInspectionProgress alone decides later whether they appear.
        if (bannerAllComplete != null) bannerAllComplete.setVisibility(View.GONE);
        if (cardInspectionProgress != null) cardInspectionProgress.setVisibility(View.GONE);
        btnMainAction     = findViewById(R.id.btn_main_action);


        // Inspection RecyclerView
        rvInspections = findViewById(R.id.rv_inspections);
        rvInspections.setLayoutManager(new LinearLayoutManager(this));
        inspectionAdapter = new InspectionAdapter(this);
        rvInspections.setAdapter(inspectionAdapter);

        // Photo gallery
        sectionPhotos = findViewById(R.id.section_photos);
        rvPhotos      = findViewById(R.id.rv_photos);
        tvPhotoCount  = findViewById(R.id.tv_photo_count);
        tvNoPhotos    = findViewById(R.id.tv_no_photos);
        // The photo list scrolls horizontally and is filled only when the COMPLETED state shows
        // the gallery.
        rvPhotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The position argument is ignored; a tap opens the photo fullscreen.
        photoGalleryAdapter = new PhotoGalleryAdapter((photo, pos) -> openFullscreenPhoto(photo));
        rvPhotos.setAdapter(photoGalleryAdapter);

        // Click listeners
        findViewById(R.id.btn_directions).setOnClickListener(v -> openMaps());
        findViewById(R.id.btn_call).setOnClickListener(v -> callClient());
        findViewById(R.id.btn_chat).setOnClickListener(v -> openChat());
        // Tapping anywhere on the toolbar closes the screen.
        findViewById(R.id.toolbar).setOnClickListener(v -> finish());
        btnMainAction.setOnClickListener(v -> handleMainAction());
    }

    // ── Load Order Details ────────────────────────────────────────

    private void loadOrderDetails() {
        // Asynchronous. It runs once in onCreate and again after each matching completion
        // broadcast. An unsuccessful reply or a network failure shows a toast and closes the
        // screen.
        ApiClient.getApi(this).getOrderDetails(orderId).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // Success needs three things: a 2xx status, a non-null body, and the body's
                // success flag.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    currentOrder = response.body().order;
                    bindOrderData();
                } else {
                    Toast.makeText(OrderExecutionActivity.this, "Failed to load order", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            @Override public void onFailure(Call<OrderResponse> call, Throwable t) {
                Toast.makeText(OrderExecutionActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void bindOrderData() {
        tvOrderId.setText("#" + currentOrder.id);
        tvClientName.setText(currentOrder.clientName != null ? currentOrder.clientName : "Client");
        tvAddress.setText(currentOrder.address);
        // The cast drops the fraction, so 1499.9 is shown as "Rs. 1499".
        tvAmount.setText("Rs. " + (int) currentOrder.totalAmount);
        tvDate.setText(currentOrder.scheduledDate != null ? currentOrder.scheduledDate : "--");
        tvTime.setText(currentOrder.scheduledTime != null ? currentOrder.scheduledTime : "--");

        ivClient.setVisibility(View.GONE);

        // Build inspection slots
        inspectionAdapter.buildSlots(currentOrder.items, currentOrder.inspectionImages);
        updateInspectionProgress();

        // Determine state
        String vs = currentOrder.vendorStatus != null ? currentOrder.vendorStatus.toLowerCase() : "";
        String bs = currentOrder.bookingStatus != null ? currentOrder.bookingStatus.toLowerCase()
                : (currentOrder.status != null ? currentOrder.status.toLowerCase() : "");

        // The arrival dialog opens only when the intent asked for it and the vendor is neither
        // arrived nor working and the booking is not completed.
        if (requireInitialPhotos && !vs.equals("arrived") && !vs.equals("in_progress") && !bs.equals("completed")) {
            showSelfieToolsDialog();
            requireInitialPhotos = false;
        }

        // Completion is tested first, so it wins over any vendor status. For example, vendorStatus
        // "arrived" with bookingStatus "completed" gives COMPLETED.
        if (bs.equals("completed") || vs.equals("completed") || vs.equals("completed_pending_review") || bs.equals("completed_pending_review")) {
            updateState("COMPLETED");
        } else if ("arrived".equals(vs)) {
            updateState("ARRIVED");
        } else if ("in_progress".equals(vs)) {
            updateState("IN_PROGRESS");
        } else {
            updateState("ASSIGNED");
        }
    }

    // ── State Machine ─────────────────────────────────────────────

    private void updateState(String state) {
        // Every state-dependent section is hidden first, then the chosen case shows its own.
        // ASSIGNED starts location tracking; every other case stops it.
        currentState = state;
        sectionAssigned.setVisibility(View.GONE);
        sectionArrived.setVisibility(View.GONE);
        sectionInProgress.setVisibility(View.GONE);
        sectionPhotos.setVisibility(View.GONE);
        cardDistance.setVisibility(View.GONE);
        if (mapContainer != null) mapContainer.setVisibility(View.GONE);
        // Note: bannerAllComplete and cardInspectionProgress are managed directly in updateInspectionProgress()

        switch (state) {
            case "ASSIGNED":
                sectionAssigned.setVisibility(View.VISIBLE);
                cardDistance.setVisibility(View.VISIBLE);
                if (mapContainer != null) mapContainer.setVisibility(View.VISIBLE);
                
                if (tvCurrentStatus != null) {
                    tvCurrentStatus.setText("● Assigned");
                    // Only ASSIGNED sets the badge drawable. The other states tint whatever
                    // background the badge already has.
                    tvCurrentStatus.setBackgroundResource(R.drawable.bg_status_badge);
                    tvCurrentStatus.getBackground().setTint(0xFF007AFF); // Blue
                }
                btnMainAction.setText("I Have Arrived");
                btnMainAction.setBackgroundTintList(ColorStateList.valueOf(0xFF007AFF));
                // The static map and tracking both need currentOrder, which bindOrderData has
                // already set before it calls updateState.
                loadStaticMap();
                startLocationTracking();
                break;

            case "ARRIVED":
                sectionArrived.setVisibility(View.VISIBLE);
                if (mapContainer != null) mapContainer.setVisibility(View.GONE);

                if (tvCurrentStatus != null) {
                    tvCurrentStatus.setText("● Arrived");
                    tvCurrentStatus.getBackground().setTint(0xFFFF9500); // Orange
                }
                btnMainAction.setText("Start Work");
                btnMainAction.setBackgroundTintList(ColorStateList.valueOf(0xFFFF9500));
                stopLocationTracking();
                
                // Always show inspection UI in ARRIVED state. 
                // The updateInspectionProgress() method will decide if it should be visible
                // based on whether there are items to inspect.
                updateInspectionProgress();
                break;

            case "IN_PROGRESS":
                sectionInProgress.setVisibility(View.VISIBLE);
                if (mapContainer != null) mapContainer.setVisibility(View.GONE);

                if (tvCurrentStatus != null) {
                    tvCurrentStatus.setText("● Working");
                    tvCurrentStatus.getBackground().setTint(0xFF34C759); // Green
                }
                btnMainAction.setText("Work Complete");
                btnMainAction.setBackgroundTintList(ColorStateList.valueOf(0xFF34C759));
                stopLocationTracking();
                // startTimer resets the start to now, so the clock counts from the moment this
                // screen entered IN_PROGRESS.
                startTimer();
                break;

            case "COMPLETED":
                if (tvCurrentStatus != null) {
                    tvCurrentStatus.setText("✅ Completed");
                    tvCurrentStatus.getBackground().setTint(0xFF34C759);
                }
                btnMainAction.setText("✅ Order Completed");
                // The button is disabled, and handleMainAction has no COMPLETED case, so no
                // further action can be sent.
                btnMainAction.setEnabled(false);
                btnMainAction.setBackgroundTintList(ColorStateList.valueOf(0xFF34C759));
                stopLocationTracking();
                showPhotoGallery();
                // Clear the stored active order
                getSharedPreferences("fixer_prefs", MODE_PRIVATE)
                        .edit().remove("active_order_id").apply();
                break;
        }
    }

    // ── Map ───────────────────────────────────────────────────────

    private void loadStaticMap() {
        if (currentOrder == null || ivStaticMap == null) return;
        // Coordinates that are both exactly 0 are treated as no location, and the placeholder map
        // stays.
        if (currentOrder.latitude == 0 && currentOrder.longitude == 0) return;

        // Static Maps request centred on the order with a red marker at the same point. scale=2
        // doubles the pixel density of the 600x300 size.
        String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?"
                + "center=" + currentOrder.latitude + "," + currentOrder.longitude
                + "&zoom=15&size=600x300&scale=2"
                + "&maptype=roadmap"
                + "&markers=color:red|" + currentOrder.latitude + "," + currentOrder.longitude
                + "&key=YOUR_MAPS_API_KEY";

        // Glide loads the image asynchronously and shows the map container drawable until it
        // arrives.
        com.bumptech.glide.Glide.with(this).load(mapUrl)
                .placeholder(R.drawable.bg_map_container).into(ivStaticMap);
    }

    // ── Location ──────────────────────────────────────────────────

    private void startLocationTracking() {
        // Without permission this asks for it (request code 200) and returns without tracking.
        // onRequestPermissionsResult starts tracking once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, this asks for it with request code 200 and does not track
            // yet. onRequestPermissionsResult resumes tracking once the permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            return;
        }

        // Asks for high-accuracy fixes roughly every 10 seconds, accepting them as often as every
        // 5 seconds.
        LocationRequest req = LocationRequest.create()
                .setInterval(10_000)
                .setFastestInterval(5_000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override public void onLocationResult(LocationResult result) {
                // Runs on the main thread because the main looper is passed below, so views can be
                // updated directly. Fixes that arrive before the order has loaded are dropped.
                if (result == null || currentOrder == null) return;
                Location loc = result.getLastLocation();
                if (loc == null || autoArriveDone) return;

                float[] res = new float[1];
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(),
                        currentOrder.latitude, currentOrder.longitude, res);
                // distanceBetween writes the distance in metres into res[0].
                float meters = res[0];

                // Below 1000 m the label shows whole metres, so 742.6 shows "743 m away".
                // Otherwise it shows kilometres to one decimal, so 2340 shows "2.3 km away".
                if (meters < 1000) {
                    tvDistance.setText(String.format(Locale.getDefault(), "%.0f m away", meters));
                } else {
                    tvDistance.setText(String.format(Locale.getDefault(), "%.1f km away", meters/1000f));
                }

                // The 1500 m radius is larger than the metres range of the label, so arrival can
                // fire while the label still reads, for example, "1.2 km away".
                if (meters <= 1500 && !autoArriveDone) {
                    autoArriveDone = true;
                    Toast.makeText(OrderExecutionActivity.this,
                            "You're near the location! Auto-arriving...", Toast.LENGTH_SHORT).show();
                    // This is the same request the button sends. On success it moves to ARRIVED,
                    // and that state stops tracking.
                    markArrived();
                }
            }
        };
        fusedClient.requestLocationUpdates(req, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationTracking() {
        // Does nothing until a callback has been created, which happens only when tracking
        // actually started.
        if (locationCallback != null) fusedClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 matches startLocationTracking's request. Tracking resumes only if the screen is
        // still ASSIGNED, because the state may have changed while the prompt was open.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && "ASSIGNED".equals(currentState)) startLocationTracking();
    }

    // ── Selfie & Tools ────────────────────────────────────────────

    private void showSelfieToolsDialog() {
        selfieToolsDialog = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_selfie_tools, null);
        selfieToolsDialog.setContentView(v);
        // Back presses and outside taps cannot close the sheet. Only a successful upload dismisses
        // it.
        selfieToolsDialog.setCancelable(false);

        MaterialButton btnSubmit = v.findViewById(R.id.btn_submit_arrival);
        TextView badgeSelfie = v.findViewById(R.id.badge_selfie);
        TextView badgeTools = v.findViewById(R.id.badge_tools);
        ImageView selfiePreview = v.findViewById(R.id.iv_selfie_preview);
        ImageView toolsPreview = v.findViewById(R.id.iv_tools_preview);

        View cardSelfie = v.findViewById(R.id.card_selfie);
        View cardTools = v.findViewById(R.id.card_tools);

        // Each card sets the capture mode before opening the camera, so onPhotoCaptured knows
        // which bitmap to fill.
        cardSelfie.setOnClickListener(view -> {
            selfieCaptureMode = "selfie";
            launchCamera();
        });

        cardTools.setOnClickListener(view -> {
            selfieCaptureMode = "tools";
            launchCamera();
        });

        btnSubmit.setOnClickListener(view -> {
            uploadSelfieTools();
        });

        selfieToolsDialog.show();
    }

    private void updateSelfieToolsDialog() {
        // Views are looked up again on each call. When the dialog is gone, a camera result only
        // stores its bitmap.
        if (selfieToolsDialog == null || !selfieToolsDialog.isShowing()) return;

        MaterialButton btn = selfieToolsDialog.findViewById(R.id.btn_submit_arrival);
        if (btn == null) return;
        TextView badgeSelfie = selfieToolsDialog.findViewById(R.id.badge_selfie);
        TextView badgeTools = selfieToolsDialog.findViewById(R.id.badge_tools);
        ImageView selfiePreview = selfieToolsDialog.findViewById(R.id.iv_selfie_preview);
        ImageView toolsPreview = selfieToolsDialog.findViewById(R.id.iv_tools_preview);

        if (selfieBitmap != null && badgeSelfie != null) {
            badgeSelfie.setText("✅ Done");
            badgeSelfie.setTextColor(0xFF2E7D32);
            badgeSelfie.setBackgroundResource(R.drawable.bg_badge_done);
            selfiePreview.setImageBitmap(selfieBitmap);
            selfiePreview.setPadding(0, 0, 0, 0);
        }
        if (toolsBitmap != null && badgeTools != null) {
            badgeTools.setText("✅ Done");
            badgeTools.setTextColor(0xFF2E7D32);
            badgeTools.setBackgroundResource(R.drawable.bg_badge_done);
            toolsPreview.setImageBitmap(toolsBitmap);
            toolsPreview.setPadding(0, 0, 0, 0);
        }

        // Submit becomes enabled only once both the selfie and the tools photo exist.
        btn.setEnabled(selfieBitmap != null && toolsBitmap != null);
    }

    private void uploadSelfieTools() {
        // Both photos are required. Without them the tap does nothing, whatever state the button
        // is in.
        if (selfieBitmap == null || toolsBitmap == null) return;
        Toast.makeText(this, "Uploading photos...", Toast.LENGTH_SHORT).show();

        Map<String, Object> body = new HashMap<>();
        body.put("booking_id",   orderId);
        // Each bitmap is compressed to base64 by ImageCompressor and sent as a JPEG data URI.
        body.put("selfie_image",  "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(selfieBitmap, 800, 70));
        body.put("tool_image",    "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(toolsBitmap, 800, 70));

        ApiClient.getApi(this).uploadInitialPhotos(body).enqueue(new Callback<Void>() {
            // Retrofit calls onResponse for any HTTP status. Only a 2xx response dismisses the
            // dialog and sets both flags. An error status keeps the dialog open for another try.
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(OrderExecutionActivity.this, "Upload failed, try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selfieToolsDialog != null) selfieToolsDialog.dismiss();
                
                // currentOrder is set here because this dialog is only opened from bindOrderData.
                // These flags change only the local copy of the order.
                currentOrder.selfieUploaded = true;
                currentOrder.toolsUploaded = true;
                vibrate();
                Toast.makeText(OrderExecutionActivity.this, "Photos uploaded!", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(OrderExecutionActivity.this, "Upload failed, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Camera ────────────────────────────────────────────────────

    private void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Launching throws when no app can take pictures. The error message is shown as a
            // toast instead of crashing.
            cameraLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Could not open camera: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onPhotoCaptured(Bitmap bmp) {
        // Routing order: selfie, then tools, then a waiting inspection slot. If none of these
        // match, the bitmap is dropped.
        if ("selfie".equals(selfieCaptureMode)) {
            selfieBitmap = bmp;
            updateSelfieToolsDialog();
        } else if ("tools".equals(selfieCaptureMode)) {
            toolsBitmap = bmp;
            updateSelfieToolsDialog();
        } else if (pendingCameraPosition >= 0) {
            // The slot shows the captured image right away, before the server confirms the upload.
            inspectionAdapter.setCapturedBitmap(pendingCameraPosition, bmp);
            uploadInspectionPhoto(pendingCameraPosition, bmp);
        }
        // Reset after every result so that a later inspection capture is not routed into the
        // arrival dialog. pendingCameraPosition is released by the upload callback instead.
        selfieCaptureMode = null;
    }

    @Override
    public void onInspectionClick(int position, InspectionAdapter.InspectionSlot slot) {
        pendingCameraPosition = position;
        // Clearing the mode makes the next camera result go to this slot rather than to a leftover
        // arrival capture.
        selfieCaptureMode = null;
        launchCamera();
    }

    private void uploadInspectionPhoto(int position, Bitmap bmp) {
        InspectionAdapter.InspectionSlot slot = inspectionAdapter.getSlot(position);
        if (slot == null) return;

        Toast.makeText(this, "Uploading " + slot.displayName + "...", Toast.LENGTH_SHORT).show();

        Map<String, Object> body = new HashMap<>();
        body.put("booking_id",   orderId);
        body.put("service_name", slot.serviceKey);
        // The slot's serviceKey identifies the service for the server; displayName is used only in
        // the toast.
        body.put("image", "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(bmp, 800, 70));

        ApiClient.getApi(this).addInspection(body).enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                // As with the arrival photos, the slot is marked uploaded only on a 2xx response.
                if (response.isSuccessful()) {
                    inspectionAdapter.markUploaded(position);
                    updateInspectionProgress();
                    vibrate();
                    // Showing the banner here is a second update on top of
                    // updateInspectionProgress, which already set its visibility from the new
                    // count.
                    if (inspectionAdapter.areAllInspectionsComplete()) {
                        bannerAllComplete.setVisibility(View.VISIBLE);
                        Toast.makeText(OrderExecutionActivity.this,
                                "All inspections complete! ✅", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OrderExecutionActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                }
                // The slot index is released after the upload finishes, whether it succeeded or
                // failed, unless another slot's camera was opened meanwhile.
                if (pendingCameraPosition == position) pendingCameraPosition = -1;
            }
            @Override public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(OrderExecutionActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                if (pendingCameraPosition == position) pendingCameraPosition = -1;
            }
        });
    }

    private void updateInspectionProgress() {
        // Does nothing until the views and the adapter exist. Because of this, calls made during
        // setup are harmless.
        if (inspectionAdapter == null || cardInspectionProgress == null) return;
        
        int done    = inspectionAdapter.getUploadedCount();
        int total   = inspectionAdapter.getItemCount();

        // Example: 2 of 3 uploaded shows "2/3", sets the bar to max 3 and progress 2, and hides
        // the banner. With no slots at all, both the card and the list are hidden.
        if (total > 0) {
            cardInspectionProgress.setVisibility(View.VISIBLE);
            rvInspections.setVisibility(View.VISIBLE);

            tvInspectionCount.setText(done + "/" + total);
            progressInspection.setMax(total);
            progressInspection.setProgress(done);
            
            if (done >= total) {
                bannerAllComplete.setVisibility(View.VISIBLE);
            } else {
                bannerAllComplete.setVisibility(View.GONE);
            }
        } else {
            cardInspectionProgress.setVisibility(View.GONE);
            rvInspections.setVisibility(View.GONE);
        }
    }

    // ── Actions ───────────────────────────────────────────────────

    private void handleMainAction() {
        // COMPLETED or any other value has no case, so a tap does nothing.
        switch (currentState) {
            case "ASSIGNED":   markArrived(); break;
            case "ARRIVED":    validateAndStartWork(); break;
            case "IN_PROGRESS": showCompleteDialog(); break;
        }
    }

    private void markArrived() {
        // Disabled while the request is in flight so that a second tap cannot send it twice. It is
        // enabled again on every outcome.
        btnMainAction.setEnabled(false);
        Map<String, Object> body = new HashMap<>();
        body.put("booking_id",   orderId);
        // Both image fields are sent empty. The arrival photos travel separately through
        // uploadInitialPhotos.
        body.put("selfie_image",  "");
        body.put("tool_image",    "");

        ApiClient.getApi(this).markArrived(body).enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                btnMainAction.setEnabled(true);
                if (response.isSuccessful()) {
                    updateState("ARRIVED");
                    Toast.makeText(OrderExecutionActivity.this, "Marked as Arrived!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderExecutionActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<Void> call, Throwable t) {
                btnMainAction.setEnabled(true);
                Toast.makeText(OrderExecutionActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void validateAndStartWork() {
        // The compliance sheet appears only when there are slots and at least one is not complete.
        // An order with no slots goes straight to the confirmation.
        if (inspectionAdapter != null && inspectionAdapter.getItemCount() > 0 
                && !inspectionAdapter.areAllInspectionsComplete()) {
            showComplianceDialog();
        } else {
            showWorkStartConfirmation();
        }
    }

    private void showWorkStartConfirmation() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Work Start Confirmation")
            .setMessage("Kya aap work start karna chahte hain?")
            .setPositiveButton("Yes, Start", (dialog, which) -> {
                // The start_type values used are "normal" with an empty reason, "missing_exempt"
                // with "Client denied", and "missing_fined" with "Forgot".
                startWork("normal", "");
            })
            .setNegativeButton("No", null)
            .setCancelable(true)
            .show();
    }

    private void showComplianceDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        android.view.View v = getLayoutInflater()
                .inflate(R.layout.dialog_compliance, null);
        dialog.setContentView(v);

        RadioButton radioClient = v.findViewById(R.id.radio_client_denied);
        RadioButton radioForgot = v.findViewById(R.id.radio_forgot);

        // Each row click checks its own radio and unchecks the other, so at most one reason is
        // selected.
        v.findViewById(R.id.option_client_denied).setOnClickListener(x -> {
            radioClient.setChecked(true); radioForgot.setChecked(false);
        });
        v.findViewById(R.id.option_forgot).setOnClickListener(x -> {
            radioForgot.setChecked(true); radioClient.setChecked(false);
        });

        v.findViewById(R.id.btn_go_back).setOnClickListener(x -> dialog.dismiss());
        // "Client denied" starts work immediately. "Forgot" asks for the fine confirmation first.
        // With no selection, the sheet stays open and shows a toast.
        v.findViewById(R.id.btn_continue_anyway).setOnClickListener(x -> {
            if (radioClient.isChecked()) {
                dialog.dismiss();
                startWork("missing_exempt", "Client denied");
            } else if (radioForgot.isChecked()) {
                dialog.dismiss();
                showFineConfirmation();
            } else {
                Toast.makeText(OrderExecutionActivity.this, "Please select a reason", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    private void showFineConfirmation() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Confirm Fine")
            .setMessage("A fine of Rs. 300 will be deducted from your wallet for missing inspection photos.")
            .setPositiveButton("Pay Fine & Start", (dialog, which) -> startWork("missing_fined", "Forgot"))
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void startWork(String type, String reason) {
        btnMainAction.setEnabled(false);
        Map<String, Object> body = new HashMap<>();
        body.put("booking_id", orderId);
        body.put("start_type", type);
        body.put("reason", reason);

        ApiClient.getApi(this).startWork(body).enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                btnMainAction.setEnabled(true);
                if (response.isSuccessful()) {
                    // A successful start moves to IN_PROGRESS, which also starts the on-screen
                    // timer.
                    updateState("IN_PROGRESS");
                    Toast.makeText(OrderExecutionActivity.this, "Work Started!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderExecutionActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<Void> call, Throwable t) {
                btnMainAction.setEnabled(true);
                Toast.makeText(OrderExecutionActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCompleteDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_complete_order, null);
        dialog.setContentView(view);

        TextInputEditText etLabour   = view.findViewById(R.id.et_labour_cost);
        TextInputEditText etMaterial = view.findViewById(R.id.et_material_cost);
        TextView tvTotal     = view.findViewById(R.id.tv_total_bill);
        MaterialButton btnSubmit = view.findViewById(R.id.btn_submit_complete);

        // One watcher serves both fields and recomputes on every keystroke. Empty or non-numeric
        // text counts as 0, so "600" and "" give "Total Bill: Rs. 600".
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int i, int b, int c) {
                int labour = 0, mat = 0;
                try { labour = Integer.parseInt(etLabour.getText().toString()); } catch (Exception ignored) {}
                try { mat    = Integer.parseInt(etMaterial.getText().toString()); } catch (Exception ignored) {}
                tvTotal.setText("Total Bill: Rs. " + (labour + mat));
            }
            @Override public void afterTextChanged(Editable s) {}
        };
        etLabour.addTextChangedListener(watcher);
        etMaterial.addTextChangedListener(watcher);

        btnSubmit.setOnClickListener(v -> {
            int labour = 0, mat = 0;
            try { labour = Integer.parseInt(etLabour.getText().toString()); } catch (Exception ignored) {}
            try { mat    = Integer.parseInt(etMaterial.getText().toString()); } catch (Exception ignored) {}
            // Labour below 500, including an empty field, is rejected locally and the sheet stays
            // open. The material amount is not checked.
            if (labour < 500) { Toast.makeText(this, "Minimum labour is Rs. 500", Toast.LENGTH_SHORT).show(); return; }
            submitComplete(labour, mat, dialog);
        });

        dialog.show();
    }

    private void submitComplete(int labour, int material, BottomSheetDialog dialog) {
        btnMainAction.setEnabled(false);
        Map<String, Object> body = new HashMap<>();
        body.put("booking_id",   orderId);
        body.put("labour_cost",   labour);
        body.put("material_cost", material);

        ApiClient.getApi(this).completeWork(body).enqueue(new Callback<StatusResponse>() {
            @Override public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                btnMainAction.setEnabled(true);
                // On success the sheet closes, the state becomes COMPLETED, and the screen
                // finishes 2 seconds later so the user can see the toast.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    dialog.dismiss();
                    updateState("COMPLETED");
                    vibrate();
                    Toast.makeText(OrderExecutionActivity.this,
                            "✅ Order submitted for admin approval!", Toast.LENGTH_LONG).show();
                    getSharedPreferences("fixer_prefs", MODE_PRIVATE)
                            .edit().remove("active_order_id").apply();
                    new Handler(Looper.getMainLooper()).postDelayed(
                            OrderExecutionActivity.this::finish, 2000);
                } else {
                    // Message priority: the body's error, then its message, then the "error" field
                    // of the error body's JSON, which overrides both. optString keeps the earlier
                    // text when that field is absent.
                    String errorMsg = "Submission failed";
                    if (response.body() != null && response.body().error != null) {
                        errorMsg = response.body().error;
                    } else if (response.body() != null && response.body().message != null) {
                        errorMsg = response.body().message;
                    }
                    // Try to parse error body if available
                    try {
                        if (response.errorBody() != null) {
                            // The error body can be read only once, and parse failures leave the
                            // earlier message in place.
                            String errJson = response.errorBody().string();
                            org.json.JSONObject obj = new org.json.JSONObject(errJson);
                            errorMsg = obj.optString("error", errorMsg);
                        }
                    } catch (Exception ignored) {}
                    
                    Toast.makeText(OrderExecutionActivity.this, 
                        errorMsg, 
                        Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<StatusResponse> call, Throwable t) {
                btnMainAction.setEnabled(true);
                Toast.makeText(OrderExecutionActivity.this, 
                    "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ── Timer ─────────────────────────────────────────────────────

    private void startTimer() {
        startTimeMillis = System.currentTimeMillis();
        // post runs the first tick at once. Each tick then schedules the next one a second later.
        timerHandler.post(timerRunnable);
    }

    // ── Helpers ───────────────────────────────────────────────────

    private void vibrate() {
        try {
            android.os.Vibrator vib = (android.os.Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms. Any failure, such as a missing vibrator or permission, is
            // ignored.
            if (vib != null) vib.vibrate(200);
        } catch (Exception ignored) {}
    }

    private void openMaps() {
        if (currentOrder == null) return;
        // The navigation URI starts turn-by-turn directions to the order's coordinates. Pinning
        // the package means that without the Maps app the start fails and a toast is shown.
        Uri uri = Uri.parse("google.navigation:q=" + currentOrder.latitude + "," + currentOrder.longitude);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage("com.google.android.apps.maps");
        try { startActivity(i); } catch (Exception e) { Toast.makeText(this, "Google Maps not installed", Toast.LENGTH_SHORT).show(); }
    }

    private void callClient() {
        if (currentOrder == null || currentOrder.clientPhone == null) return;
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. Nothing happens when no phone number is stored.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentOrder.clientPhone)));
    }

    private void openChat() {
        if (currentOrder == null) return;
        Intent intent = new Intent(this, ChatActivity.class);
        // The chat screen is keyed by the booking id and receives the client's name, phone, image
        // and user id as the chat partner.
        intent.putExtra("booking_id",     orderId);
        intent.putExtra("partner_name",   currentOrder.clientName);
        intent.putExtra("partner_phone",  currentOrder.clientPhone);
        intent.putExtra("partner_image",  currentOrder.clientImage);
        intent.putExtra("partner_id",     currentOrder.userId);
        startActivity(intent);
    }

    private void showPhotoGallery() {
        sectionPhotos.setVisibility(View.VISIBLE);
        // A null or empty photo list shows the empty-state text and "0 photos" instead of the
        // list.
        if (currentOrder != null && currentOrder.allPhotos != null && !currentOrder.allPhotos.isEmpty()) {
            photoGalleryAdapter.setPhotos(currentOrder.allPhotos);
            tvPhotoCount.setText(currentOrder.allPhotos.size() + " photos");
            rvPhotos.setVisibility(View.VISIBLE);
            tvNoPhotos.setVisibility(View.GONE);
        } else {
            rvPhotos.setVisibility(View.GONE);
            tvNoPhotos.setVisibility(View.VISIBLE);
            tvPhotoCount.setText("0 photos");
        }
    }

    private void openFullscreenPhoto(Order.OrderPhoto photo) {
        if (photo == null || photo.imagePath == null) return;
        // Paths that do not start with "http" (which also covers "https") are joined to a fixed
        // base address.
        String url = photo.imagePath.startsWith("http") ? photo.imagePath
                : "https://app.example/" + photo.imagePath;
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(0xFF000000);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the image closes the fullscreen dialog.
        iv.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(iv);
        com.bumptech.glide.Glide.with(this).load(url).into(iv);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer ticks and location updates, and unregisters the receiver. An unregister
        // failure is ignored.
        timerHandler.removeCallbacks(timerRunnable);
        stopLocationTracking();
        if (orderCompletedReceiver != null) {
            try { unregisterReceiver(orderCompletedReceiver); } catch (Exception ignored) {}
        }
    }

    private void showCompletionToast(String payout, String commission, String points) {
        // Missing payout or commission values are shown as "0". The points line appears only when
        // points are present and not "0".
        String msg = "✅ Order Approved!\nYour Earning: Rs. " + (payout != null ? payout : "0");
        msg += "\nCommission: Rs. " + (commission != null ? commission : "0");
        if (points != null && !"0".equals(points)) {
            msg += "\nPoints: +" + points;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
