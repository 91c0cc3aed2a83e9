/*
 * Fetches the coupons available to the signed-in client and shows them in a list, switching to an
 * empty-message view when there are none. onCreate applies the theme before super.onCreate,
 * applies the system-bar styling after the layout is set, then builds the views and starts one
 * request. The request sends the token from the "client_prefs" preferences as a Bearer header.
 */
package com.zenrovio.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.adapters.ClientCouponsAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.AvailableCouponsResponse;
import com.zenrovio.app.models.client.CouponItem;
import com.zenrovio.app.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientCouponsActivity extends AppCompatActivity {
    private RecyclerView rvCoupons;
    private ClientCouponsAdapter adapter;
    private TextView tvEmptyCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so any theme it sets is in place when the
        // layout is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_coupons);
        ThemeHelper.applySystemBars(this);

        initViews();
        fetchCoupons();
    }

    private void initViews() {
        tvEmptyCoupons = findViewById(R.id.tvEmptyCoupons);
        rvCoupons = findViewById(R.id.rvCoupons);
        rvCoupons.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so the RecyclerView has an adapter before the
        // reply arrives. updateData fills it later.
        adapter = new ClientCouponsAdapter(new ArrayList<>());
        rvCoupons.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    private String getToken() {
        android.content.SharedPreferences p = getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
        // Returns "" when no token is stored.
        return p.getString("api_token", "");
    }

    private void fetchCoupons() {
        ClientApiClient.getApi(this).getAvailableCoupons("Bearer " + getToken()).enqueue(new Callback<AvailableCouponsResponse>() {
            @Override
            public void onResponse(Call<AvailableCouponsResponse> call, Response<AvailableCouponsResponse> response) {
                // The list is shown only for a successful reply with a non-empty coupon list. A
                // null or empty list and a failed reply both show the empty view with its layout
                // text.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    List<CouponItem> coupons = response.body().coupons;
                    if (coupons != null && !coupons.isEmpty()) {
                        adapter.updateData(coupons);
                        tvEmptyCoupons.setVisibility(View.GONE);
                        rvCoupons.setVisibility(View.VISIBLE);
                    } else {
                        tvEmptyCoupons.setVisibility(View.VISIBLE);
                        rvCoupons.setVisibility(View.GONE);
                    }
                } else {
                    tvEmptyCoupons.setVisibility(View.VISIBLE);
                    rvCoupons.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AvailableCouponsResponse> call, Throwable t) {
                // Only a network failure replaces the empty view's text. Other empty cases keep
                // the text from the layout.
                tvEmptyCoupons.setText("Network error fetching coupons.");
                tvEmptyCoupons.setVisibility(View.VISIBLE);
                rvCoupons.setVisibility(View.GONE);
            }
        });
    }
}
