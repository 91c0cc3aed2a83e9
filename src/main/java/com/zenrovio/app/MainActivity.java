package com.zenrovio.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.fragments.AnnouncementsFragment;
import com.zenrovio.app.fragments.LeaderboardFragment;
import com.zenrovio.app.fragments.OffersFragment;
import com.zenrovio.app.fragments.VendorDashboardFragment;
import com.zenrovio.app.models.OrderResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vendor home: bottom navigation over the dashboard, announcements, leaderboard, offers and
 * profile tabs. Notifications open it with NAV_TARGET ("home", "profile"), EXTRA_ORDER_ID (String,
 * the order to show on the dashboard) or SHOW_WELCOME_POPUP; an order already in progress is
 * resumed at start. A vendor who has not accepted the privacy policy sees PrivacyConsentActivity
 * instead.
 */
public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every way in (sign-in, a saved session, a notification) passes here: consent comes first.
        if (!getSharedPreferences("fixer_prefs", MODE_PRIVATE).getBoolean("privacy_accepted", false)) {
            startActivity(new Intent(this, PrivacyConsentActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // Tapping the open tab again keeps its fragment as it is.
        bottomNav.setOnItemReselectedListener(item -> { });
        if (savedInstanceState == null) showTab(R.id.nav_home);

        handleIntent(getIntent());
        checkActiveOrder();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNav;
    }

    private void showTab(int itemId) {
        Fragment fragment;
        // The announcements tab holds the menu id nav_orders (bottom_nav_menu).
        if (itemId == R.id.nav_orders) fragment = new AnnouncementsFragment();
        else if (itemId == R.id.nav_leaderboard) fragment = new LeaderboardFragment();
        else if (itemId == R.id.nav_offers) fragment = new OffersFragment();
        else if (itemId == R.id.nav_profile) fragment = new ProfileFragment();
        else fragment = new VendorDashboardFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String target = intent.getStringExtra("NAV_TARGET");
        String orderId = intent.getStringExtra("EXTRA_ORDER_ID");
        if ("profile".equals(target)) {
            bottomNav.setSelectedItemId(R.id.nav_profile);
        } else if ("home".equals(target) || orderId != null) {
            bottomNav.setSelectedItemId(R.id.nav_home);
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (orderId != null && current instanceof VendorDashboardFragment) {
            ((VendorDashboardFragment) current).loadSpecificOrder(orderId);
        }

        if (intent.getBooleanExtra("SHOW_WELCOME_POPUP", false)) {
            intent.removeExtra("SHOW_WELCOME_POPUP");
            new AlertDialog.Builder(this)
                    .setTitle("🎉 Welcome to Fixer Partners!")
                    .setMessage("Your account is approved. Go online from the dashboard to start receiving orders.")
                    .setPositiveButton("Let's Go", (d, w) -> bottomNav.setSelectedItemId(R.id.nav_home))
                    .show();
        }
    }

    /** Resumes an order in progress: remembered for SplashActivity and opened at once. */
    private void checkActiveOrder() {
        ApiClient.getApi(this).getActiveOrder().enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                if (isFinishing() || !response.isSuccessful() || response.body() == null
                        || !response.body().success || response.body().order == null) return;
                int activeId = response.body().order.id;
                getSharedPreferences("fixer_prefs", MODE_PRIVATE).edit().putInt("active_order_id", activeId).apply();
                Intent intent = new Intent(MainActivity.this, OrderExecutionActivity.class);
                intent.putExtra(OrderExecutionActivity.EXTRA_ORDER_ID, activeId);
                startActivity(intent);
            }
            @Override public void onFailure(Call<OrderResponse> call, Throwable t) { }
        });
    }
}
