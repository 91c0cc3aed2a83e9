/*
 * Fetches the signed-in vendor's profile with the WebView's cookies and fills a
 * police-verification card, CNIC details and four document thumbnails. The fetch runs on a
 * background thread at creation and on every pull-to-refresh, and its result reaches the views on
 * the main thread through updateUI. updateUI also stores the four document paths in fields that
 * the thumbnail click listeners read only at tap time, which is how a tap opens the image from the
 * latest load. Paths starting with "http" are used as they are; any other path is appended to
 * ApiClient.BASE_URL.
 */
package com.zenrovio.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.api.ApiClient;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MyDocumentsActivity extends AppCompatActivity {

    private static final String TAG = "MyDocumentsActivity";
    private static final String API_PATH = "api/vendor/get_vendor_profile.php";

    private SwipeRefreshLayout swipeRefresh;
    private TextView txtPoliceStatus, txtPoliceDesc, txtCnicNumber, txtCnicIssueDate;

    private View btnUploadPolice, policeStatusIcon;
    private ImageView imgPoliceDoc, imgNicFront, imgNicBack, imgUtilityBill, imgSelfie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_documents);

        initViews();
        fetchDocuments();
    }

    private void initViews() {
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // The refresh spinner cycles through these three colours.
        swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759, 0xFFFF9500);
        // Pull-to-refresh reruns the same fetch used at start-up.
        swipeRefresh.setOnRefreshListener(this::fetchDocuments);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An empty title keeps the activity label from showing in the toolbar.
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // Police verification
        txtPoliceStatus = findViewById(R.id.txtPoliceStatus);
        txtPoliceDesc = findViewById(R.id.txtPoliceDesc);
        imgPoliceDoc = findViewById(R.id.imgPoliceDoc);
        policeStatusIcon = findViewById(R.id.policeStatusIcon);
        btnUploadPolice = findViewById(R.id.btnUploadPolice);

        // CNIC
        txtCnicNumber = findViewById(R.id.txtCnicNumber);
        txtCnicIssueDate = findViewById(R.id.txtCnicIssueDate);

        // Documents
        imgNicFront = findViewById(R.id.imgNicFront);
        imgNicBack = findViewById(R.id.imgNicBack);
        imgUtilityBill = findViewById(R.id.imgUtilityBill);
        imgSelfie = findViewById(R.id.imgSelfie);

        // Make document previews clickable to view full screen
        imgNicFront.setOnClickListener(v -> viewDocumentFullScreen(nicFrontUrl, "NIC Front"));
        imgNicBack.setOnClickListener(v -> viewDocumentFullScreen(nicBackUrl, "NIC Back"));
        imgUtilityBill.setOnClickListener(v -> viewDocumentFullScreen(utilityBillUrl, "Utility Bill"));
        imgSelfie.setOnClickListener(v -> viewDocumentFullScreen(selfieUrl, "Selfie"));

        // Upload button is always hidden
        btnUploadPolice.setVisibility(View.GONE);
    }

    /**
     * Set by updateUI and read by the thumbnail listeners when tapped; they stay null until the
     * first successful load, which viewDocumentFullScreen handles like an empty path.
     */
    private String nicFrontUrl, nicBackUrl, utilityBillUrl, selfieUrl;

    private void viewDocumentFullScreen(String imageUrl, String title) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            Toast.makeText(this, "No document uploaded", Toast.LENGTH_SHORT).show();
            return;
        }

        // The platform full-screen theme makes the dialog cover the whole screen with no title
        // bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(
            this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(0, 0, 0, 0);

        // The "http" prefix check covers both http and https; for example "uploads/a.jpg" becomes
        // ApiClient.BASE_URL followed by "uploads/a.jpg".
        String fullUrl = imageUrl.startsWith("http") ? imageUrl : ApiClient.BASE_URL + imageUrl;
        Glide.with(this).load(fullUrl).into(imageView);

        builder.setView(imageView);
        builder.setTitle(title);
        // A null listener still dismisses the dialog, since AlertDialog buttons close it by
        // default.
        builder.setPositiveButton("Close", null);
        builder.show();
    }

    private void fetchDocuments() {
        // Set on the initial load too, so the spinner shows before any data arrives; every path
        // below posts a call that turns it off.
        swipeRefresh.setRefreshing(true);
        new Thread(() -> {
            try {
                CookieManager cm = CookieManager.getInstance();
                // Sends the cookies the WebView cookie store holds for the base URL, so this
                // request carries the same session as the app's web content.
                String cookies = cm.getCookie(ApiClient.BASE_URL);
                URL url = new URL(ApiClient.BASE_URL + API_PATH);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                if (cookies != null) conn.setRequestProperty("Cookie", cookies);
                // Each timeout is 10 s; hitting one throws and ends in the catch with a toast.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);

                // Only status 200 is parsed; any other status just stops the spinner, with no
                // message.
                if (conn.getResponseCode() == 200) {
                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) response.append(line);
                    reader.close();

                    JSONObject json = new JSONObject(response.toString());
                    // A missing "success" key throws here and is reported by the catch as a load
                    // failure.
                    if (json.getBoolean("success")) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            updateUI(json);
                            swipeRefresh.setRefreshing(false);
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> swipeRefresh.setRefreshing(false));
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> swipeRefresh.setRefreshing(false));
                }
            } catch (Exception e) {
                Log.e(TAG, "Fetch Error", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(this, "Failed to load documents", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void updateUI(JSONObject json) {
        try {
            // A missing "vendor" object throws before any view is touched; the catch only logs, so
            // the screen keeps what it showed before.
            JSONObject vendor = json.getJSONObject("vendor");

            // Police Verification
            String policeStatus = vendor.optString("police_verification_status", "not_submitted");
            updatePoliceVerification(policeStatus, vendor.optString("police_verification_image", ""));

            // CNIC Info
            String cnic = vendor.optString("cnic_number", "");
            String cnicDate = vendor.optString("cnic_issue_date", "");
            txtCnicNumber.setText(cnic.isEmpty() ? "—" : cnic);
            txtCnicIssueDate.setText(cnicDate.isEmpty() ? "—" : cnicDate);

            // Documents — try "documents" wrapper first, then flat structure
            JSONObject docs = json.optJSONObject("documents");
            // Document paths are read from a top-level "documents" object when present, otherwise
            // from the vendor object itself.
            if (docs == null) docs = vendor;

            // Each load replaces the stored paths; an empty path makes a tap show the toast, while
            // loadDocImage leaves that thumbnail as it was.
            nicFrontUrl = docs.optString("nic_front_image", "");
            nicBackUrl = docs.optString("nic_back_image", "");
            utilityBillUrl = docs.optString("utility_bill_image", "");
            selfieUrl = docs.optString("selfie_image", "");

            // Load images (handle both relative and full URLs)
            String base = ApiClient.BASE_URL;
            loadDocImage(imgNicFront, nicFrontUrl, base);
            loadDocImage(imgNicBack, nicBackUrl, base);
            loadDocImage(imgUtilityBill, utilityBillUrl, base);
            loadDocImage(imgSelfie, selfieUrl, base);

        } catch (Exception e) {
            Log.e(TAG, "Parse Error", e);
        }
    }

    /**
     * The placeholder shows while loading and the same drawable replaces a failed load; centerCrop
     * fills the thumbnail bounds.
     */
    private void loadDocImage(ImageView iv, String path, String baseUrl) {
        if (path == null || path.isEmpty()) return;
        String fullUrl = path.startsWith("http") ? path : baseUrl + path;
        Glide.with(this)
            .load(fullUrl)
            .placeholder(R.drawable.ic_nav_profile)
            .error(R.drawable.ic_nav_profile)
            .centerCrop()
            .into(iv);
    }

    private void updatePoliceVerification(String status, String imageUrl) {
        // Status strings must match exactly and in lowercase; anything else, including
        // "not_submitted" or "Approved", falls through to default.
        switch (status) {
            case "approved":
                txtPoliceStatus.setText("Verified");
                txtPoliceDesc.setText("Police verification approved");
                // getBackground must be non-null, so the status icon needs a background in the
                // layout; otherwise the exception skips the rest of updateUI and is only logged.
                policeStatusIcon.getBackground().setTint(0xFF34C759);
                btnUploadPolice.setVisibility(View.GONE);
                break;
            case "pending":
                txtPoliceStatus.setText("Under Review");
                txtPoliceDesc.setText("Admin is reviewing your verification");
                policeStatusIcon.getBackground().setTint(0xFFFF9500);
                btnUploadPolice.setVisibility(View.GONE);
                break;
            case "rejected":
                txtPoliceStatus.setText("Rejected");
                txtPoliceDesc.setText("Please re-upload your verification document");
                policeStatusIcon.getBackground().setTint(0xFFFF3B30);
                btnUploadPolice.setVisibility(View.GONE);
                break;
            default:
                txtPoliceStatus.setText("Not Submitted");
                txtPoliceDesc.setText("Upload required within 72 hours");
                policeStatusIcon.getBackground().setTint(0xFF8E8E93);
                btnUploadPolice.setVisibility(View.GONE);
                break;
        }

        // The police document view is only ever made visible here, never hidden, so once shown it
        // stays visible across refreshes.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imgPoliceDoc.setVisibility(View.VISIBLE);
            String fullUrl = imageUrl.startsWith("http") ? imageUrl : ApiClient.BASE_URL + imageUrl;
            Glide.with(this).load(fullUrl).centerCrop().into(imgPoliceDoc);
        }
    }
}
