/*
 * Looks up one user through the admin API's full-details call and fills the profile views from the
 * result. onCreate picks the target id and reads the token and admin id from fixer_prefs.
 * loadProfile runs the request and drops its result once the activity is finishing. showProfile
 * writes each field with a fallback for missing values and loads the CNIC images through
 * loadImage.
 */
package com.zenrovio.app.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.FullUserDetailsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's full profile: contact details, role and status, CNIC images and, for a vendor, the
 * services they offer. The user is the int extra "target_user_id" (admin search); without it
 * (the dealer screen) it is the signed-in user.
 */
public class NativeUserProfileActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView tvName, tvRole, tvStatus, tvPhone, tvEmail, tvCreatedAt, tvServices, tvNoServices;
    private ImageView ivNicFront, ivNicBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_user_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Profile");
        toolbar.setNavigationOnClickListener(v -> finish());

        progressBar = findViewById(R.id.progressBar);
        tvName = findViewById(R.id.tvName);
        tvRole = findViewById(R.id.tvRole);
        tvStatus = findViewById(R.id.tvStatus);
        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);
        tvCreatedAt = findViewById(R.id.tvCreatedAt);
        ivNicFront = findViewById(R.id.ivNicFront);
        ivNicBack = findViewById(R.id.ivNicBack);
        tvServices = findViewById(R.id.tvServices);
        tvNoServices = findViewById(R.id.tvNoServices);

        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        // The stored user_id is only the default: a caller passing target_user_id overrides it.
        // With neither present, the request is sent with 0.
        int targetUserId = getIntent().getIntExtra("target_user_id", prefs.getInt("user_id", 0));
        // The token is read from api_token and the admin id from vendor_id, defaulting to empty
        // and 0.
        loadProfile(prefs.getString("api_token", ""), prefs.getInt("vendor_id", 0), targetUserId);
    }

    private void loadProfile(String token, int adminId, int targetUserId) {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getAdminApi(this).getFullUserDetails(token, adminId, targetUserId).enqueue(new Callback<FullUserDetailsResponse>() {
            @Override
            public void onResponse(Call<FullUserDetailsResponse> call, Response<FullUserDetailsResponse> response) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                FullUserDetailsResponse res = response.body();
                // The profile is shown only for a 2xx response whose body reports success and
                // includes a user. Otherwise the server's error text is shown when the body has
                // one, and a generic message if not.
                if (response.isSuccessful() && res != null && res.success && res.user != null) {
                    showProfile(res);
                } else {
                    String err = res != null && res.error != null ? res.error : "Failed to load profile";
                    Toast.makeText(NativeUserProfileActivity.this, err, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FullUserDetailsResponse> call, Throwable t) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NativeUserProfileActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProfile(FullUserDetailsResponse res) {
        FullUserDetailsResponse.UserDetails u = res.user;
        tvName.setText(u.full_name);
        // The role is upper-cased for display, so "vendor" becomes "VENDOR"; a null role shows as
        // empty text.
        tvRole.setText(u.role != null ? u.role.toUpperCase() : "");
        // vendor_status takes priority over status; when both are null the text reads "Status:
        // active".
        String status = u.vendor_status != null ? u.vendor_status : u.status;
        tvStatus.setText("Status: " + (status != null ? status : "active"));
        tvPhone.setText(u.phone != null ? u.phone : "");
        tvEmail.setText(u.email != null ? u.email : "No email provided");
        tvCreatedAt.setText(u.created_at != null ? "Joined: " + u.created_at : "");
        loadImage(u.cnic_front, ivNicFront);
        loadImage(u.cnic_back, ivNicBack);

        // An empty services list is treated like a null one and shows the no-services text
        // instead.
        if (res.vendorServices == null || res.vendorServices.isEmpty()) {
            tvServices.setVisibility(View.GONE);
            tvNoServices.setVisibility(View.VISIBLE);
        } else {
            StringBuilder sb = new StringBuilder();
            for (FullUserDetailsResponse.VendorService s : res.vendorServices) {
                // A newline goes before every entry except the first, so no blank line is left at
                // the end. Two services give two lines of the form "• name (category)".
                if (sb.length() > 0) sb.append('\n');
                sb.append("• ").append(s.name).append(" (").append(s.category).append(")");
            }
            tvServices.setText(sb);
            tvServices.setVisibility(View.VISIBLE);
            tvNoServices.setVisibility(View.GONE);
        }
    }

    private void loadImage(String path, ImageView into) {
        // A missing or empty path leaves the view's current image in place, and no request is
        // made.
        if (path == null || path.isEmpty()) return;
        // A relative path is resolved against ApiClient.BASE_URL, while one that starts with
        // "http" is loaded as given.
        String url = path.startsWith("http") ? path : ApiClient.BASE_URL + path;
        Glide.with(this).load(url).placeholder(android.R.drawable.ic_menu_gallery).into(into);
    }
}
