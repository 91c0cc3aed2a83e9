/*
 * Shows the vendor's profile header, performance stats and menu rows. onCreateView binds the
 * views, sets the menu titles and starts one background request for the profile. The request
 * reuses the WebView's session cookies, and if the server reports success the vendor JSON object
 * is posted to the UI thread. updateUI then fills each view with fallback defaults and also caches
 * the wallet balance in shared preferences.
 */
package com.zenrovio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrovio.app.api.ApiClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";
    /**
     * Appended directly to ApiClient.BASE_URL, so the base URL must end with a slash for the path
     * to be valid.
     */
    private static final String API_PATH = "api/vendor/get_vendor_profile.php";

    /**
     * Written only by updateUI on the UI thread, where each view is checked for null before use.
     */
    private TextView txtProfileName, txtProfilePhone, txtBalance;
    private TextView perfOrders, perfRating, perfReviews, perfDays, perfRank, perfCompletion;
    private TextView txtPerfCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        // Header
        txtProfileName = v.findViewById(R.id.txtProfileName);
        txtProfilePhone = v.findViewById(R.id.txtProfilePhone);
        txtBalance = v.findViewById(R.id.txtWalletBalance);

        // Stats
        perfOrders = v.findViewById(R.id.perfOrders);
        perfRating = v.findViewById(R.id.perfRating);
        perfReviews = v.findViewById(R.id.perfReviews);
        perfDays = v.findViewById(R.id.perfDays);
        perfRank = v.findViewById(R.id.perfRank);
        perfCompletion = v.findViewById(R.id.perfCompletion);
        txtPerfCity = v.findViewById(R.id.txtPerfCity);

        // Menu titles
        setupMenu(v, R.id.menuDarkMode, "Dark Mode");
        setupMenu(v, R.id.menuNotifications, "Notifications");
        setupMenu(v, R.id.menuTopVendors, "Top Vendors");
        setupMenu(v, R.id.menuMyOrders, "My Orders");
        setupMenu(v, R.id.menuOffers, "Offers");
        setupMenu(v, R.id.menuMyDocuments, "My Documents");
        setupMenu(v, R.id.menuSecurityPolicy, "Security Policy");
        setupMenu(v, R.id.menuPrivacy, "Privacy Policy");
        setupMenu(v, R.id.menuSupport, "Support");
        setupMenu(v, R.id.menuHelp, "Help Center");
        // Only the documents row and the balance text get click handlers here; the other rows only
        // get their titles.
        v.findViewById(R.id.menuMyDocuments).setOnClickListener(x -> startActivity(new Intent(getContext(), MyDocumentsActivity.class)));
        txtBalance.setOnClickListener(x -> startActivity(new Intent(getContext(), VendorWalletActivity.class)));

        // Fetch Data
        fetchProfileData();

        return v;
    }

    /**
     * Every menu row uses the same child id, menuTitle, so the lookup is limited to the row; a
     * missing row or title is skipped without error.
     */
    private void setupMenu(View parent, int menuId, String titleText) {
        View menuView = parent.findViewById(menuId);
        if (menuView != null) {
            TextView title = menuView.findViewById(R.id.menuTitle);
            if (title != null) title.setText(titleText);
        }
    }

    private void fetchProfileData() {
        // The request runs on a new thread because network calls are not allowed on the main
        // thread; only the parsed vendor object is handed back.
        new Thread(() -> {
            try {
                URL url = new URL(ApiClient.BASE_URL + API_PATH);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // Reuse the WebView session cookies
                String cookies = CookieManager.getInstance().getCookie(ApiClient.BASE_URL);
                if (cookies != null) conn.setRequestProperty("Cookie", cookies);

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) response.append(line);
                    in.close();

                    JSONObject json = new JSONObject(response.toString());
                    // getBoolean throws if "success" is missing, which lands in the catch below. A
                    // false value leaves the screen unchanged and logs nothing.
                    if (json.getBoolean("success")) {
                        JSONObject vendor = json.getJSONObject("vendor");
                        // Posted to the main looper because views may only be changed on the UI
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> updateUI(vendor));
                    }
                } else {
                    Log.e(TAG, "API Error: " + responseCode);
                }
            } catch (Exception e) {
                Log.e(TAG, "Fetch Error", e);
            }
        }).start();
    }

    private void updateUI(JSONObject v) {
        try {
            if (txtProfileName != null) txtProfileName.setText(v.optString("full_name", "Vendor"));
            if (txtProfilePhone != null) txtProfilePhone.setText(v.optString("phone", ""));
            if (txtBalance != null) txtBalance.setText("Rs. " + v.optInt("security_balance", 0));
            // getContext returns null once the fragment is detached, which can happen before this
            // posted update runs. The balance is stored as a string, so 1500 becomes "1500".
            if (getContext() != null) getContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).edit()
                    .putString("wallet_balance", String.valueOf(v.optInt("security_balance", 0))).apply();

            if (perfOrders != null) perfOrders.setText(String.valueOf(v.optInt("total_orders", 0)));
            // Shows one decimal in the default locale, so 4.26 becomes "4.3", and a missing rating
            // shows 0.0.
            if (perfRating != null) perfRating.setText(String.format("%.1f", v.optDouble("avg_rating", 0.0)));
            if (perfReviews != null) perfReviews.setText(String.valueOf(v.optInt("review_count", 0)));
            if (perfDays != null) perfDays.setText(String.valueOf(v.optInt("days_active", 0)));
            if (perfRank != null) perfRank.setText("#" + v.optInt("rank", 0));
            // Missing fields fall back to defaults: completion shows "100%", rank shows "#0" and
            // the counts show 0.
            if (perfCompletion != null) perfCompletion.setText(v.optInt("completion_rate", 100) + "%");
            if (txtPerfCity != null) txtPerfCity.setText("\ud83d\udccd " + v.optString("working_city", "Karachi"));

        } catch (Exception e) {
            // Any error while filling the views is logged, and the views already set keep their
            // values.
            Log.e(TAG, "UI Update Error", e);
        }
    }
}
