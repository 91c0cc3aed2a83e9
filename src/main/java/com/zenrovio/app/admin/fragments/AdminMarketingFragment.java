/*
 * Lists promotional banners in a horizontal list and coupons in a vertical one, each through its
 * own AdminConfigsAdapter, and lets the admin delete either kind or toggle a coupon. onCreateView
 * builds both adapters with their listeners, then reads the token, id and API service into fields,
 * and only then calls loadMarketingData, because the loader and the listeners both use those
 * fields. loadMarketingData sends two independent requests. On success each one clears its list,
 * maps the server items to ConfigItem and passes the list to its adapter. Successful deletes and
 * failed coupon toggles call loadMarketingData again so both lists match the server.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.adapters.AdminConfigsAdapter;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.BannersResponse;
import com.zenrovio.app.models.ConfigItem;
import com.zenrovio.app.models.CouponsResponse;
import com.zenrovio.app.models.StandardResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminMarketingFragment extends Fragment {

    /**
     * apiService, token and adminId are assigned in onCreateView before the first load; listener
     * callbacks run only later, on user taps.
     */
    private AdminApiService apiService;
    /**
     * Both lists are created once and reused: each successful load clears and refills the same
     * instance before handing it to its adapter.
     */
    private List<ConfigItem> bannersList = new ArrayList<>();
    private List<ConfigItem> couponsList = new ArrayList<>();
    private AdminConfigsAdapter bannersAdapter;
    private AdminConfigsAdapter couponsAdapter;
    private RecyclerView recyclerViewBanners;
    private RecyclerView recyclerViewCoupons;
    private String token;
    private int adminId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_marketing, container, false);

        recyclerViewBanners = view.findViewById(R.id.recyclerViewBanners);
        recyclerViewCoupons = view.findViewById(R.id.recyclerViewCoupons);

        // Banners scroll sideways and coupons scroll vertically.
        recyclerViewBanners.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewCoupons.setLayoutManager(new LinearLayoutManager(getContext()));

        bannersAdapter = new AdminConfigsAdapter(bannersList, new AdminConfigsAdapter.OnConfigActionListener() {
            @Override
            public void onToggleActive(ConfigItem item, boolean isChecked) {
                // Only shows the new state; no API call is made for banners
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Banner toggled: " + isChecked, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDeleteClicked(ConfigItem item) {
                // Sends action "delete" with the banner id. On success the marketing data is
                // reloaded from the server instead of the item being removed locally.
                apiService.manageBanners(token, adminId, "delete", item.id).enqueue(new Callback<StandardResponse>() {
                    @Override
                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                        if (!isAdded()) return; // Guard after fragment detached
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            if (getContext() != null) Toast.makeText(getContext(), "Banner deleted", Toast.LENGTH_SHORT).show();
                            loadMarketingData(); // Refresh
                        } else if (getContext() != null) {
                            // On failure the list is left unchanged.
                            Toast.makeText(getContext(), "Failed to delete banner", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // isAdded() is checked before the toast, so a reply that arrives after detach
                    // does nothing.
                    @Override public void onFailure(Call<StandardResponse> call, Throwable t) { if(isAdded()) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show(); }
                });
            }
        });

        couponsAdapter = new AdminConfigsAdapter(couponsList, new AdminConfigsAdapter.OnConfigActionListener() {
            @Override
            public void onToggleActive(ConfigItem item, boolean isChecked) {
                // Only the item id and "toggle" are sent. isChecked is not passed, so the server
                // decides the new state. The list is reloaded only when the toggle fails, so the
                // switches show what the server stored.
                apiService.manageCoupons(token, adminId, "toggle", item.id).enqueue(new Callback<StandardResponse>() {
                    @Override
                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                        if (!isAdded() || (response.isSuccessful() && response.body() != null && response.body().success)) return;
                        // Getting here means the fragment is added and the toggle was not
                        // confirmed; isAdded() being true means a context is attached for the
                        // toast.
                        Toast.makeText(getContext(), "Failed to update coupon", Toast.LENGTH_SHORT).show();
                        loadMarketingData();
                    }
                    @Override public void onFailure(Call<StandardResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                        // A network failure also reloads, which puts the switch back to the
                        // server's state.
                        loadMarketingData();
                    }
                });
            }

            @Override
            public void onDeleteClicked(ConfigItem item) {
                // Same flow as the banner delete, using manageCoupons with action "delete".
                apiService.manageCoupons(token, adminId, "delete", item.id).enqueue(new Callback<StandardResponse>() {
                    @Override
                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                        if (!isAdded()) return; // Guard after fragment detached
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            if (getContext() != null) Toast.makeText(getContext(), "Coupon deleted", Toast.LENGTH_SHORT).show();
                            loadMarketingData();
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), "Failed to delete coupon", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onFailure(Call<StandardResponse> call, Throwable t) { if(isAdded()) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show(); }
                });
            }
        });

        recyclerViewBanners.setAdapter(bannersAdapter);
        recyclerViewCoupons.setAdapter(couponsAdapter);

        SharedPreferences prefs = requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        token = prefs.getString("api_token", "");
        adminId = prefs.getInt("vendor_id", 0);
        // These three fields must be set before loadMarketingData below and before any tap reaches
        // a listener, since both use them for every request.
        apiService = ApiClient.getAdminApi(requireContext());

        View btnUploadBanner = view.findViewById(R.id.btnUploadBanner);
        btnUploadBanner.setOnClickListener(v -> {
            if (getContext() != null) Toast.makeText(getContext(), "Banner uploader native form coming soon...", Toast.LENGTH_SHORT).show();
        });

        // Starts the first load now that the fields above are in place.
        loadMarketingData();

        return view;
    }

    private void loadMarketingData() {
        // Fetch Banners
        apiService.getBanners(token, adminId).enqueue(new Callback<BannersResponse>() {
            @Override
            public void onResponse(Call<BannersResponse> call, Response<BannersResponse> response) {
                if (!isAdded()) return; // Guard after fragment detached
                // Only a 2xx reply with a non-null banners array replaces the list; an empty array
                // clears it.
                if (response.isSuccessful() && response.body() != null && response.body().banners != null) {
                    bannersList.clear();
                    for (BannersResponse.Banner b : response.body().banners) {
                        // image_path is appended to the backend's base URL, so a leading slash in it
                        // would produce a double slash.
                        String imgUrl = ApiClient.BASE_URL + b.image_path;
                        // is_active maps to true only when it equals 1, and any other value shows
                        // as inactive. The "banner" tag marks the item's kind for the shared
                        // adapter class.
                        bannersList.add(new ConfigItem(b.id, b.title, b.subtitle, imgUrl, b.is_active == 1, "banner"));
                    }
                    bannersAdapter.updateData(bannersList);
                }
            }
            // A failed banner request changes nothing and shows no message, so the last loaded
            // banners stay on screen.
            @Override public void onFailure(Call<BannersResponse> call, Throwable t) { if(isAdded()) {} }
        });

        // Fetch Coupons
        apiService.getCoupons(token, adminId).enqueue(new Callback<CouponsResponse>() {
            @Override
            public void onResponse(Call<CouponsResponse> call, Response<CouponsResponse> response) {
                if (!isAdded()) return; // Guard after fragment detached
                // The two requests can finish in either order; each one touches only its own list
                // and adapter.
                if (response.isSuccessful() && response.body() != null && response.body().coupons != null) {
                    couponsList.clear();
                    for (CouponsResponse.Coupon c : response.body().coupons) {
                        // A null discount type counts as "percentage" and a null value as "0". Any
                        // other type is shown as a rupee amount: percentage with 15 gives "15%
                        // OFF", and fixed with 200 gives "Rs 200 OFF".
                        String typeStr = c.discount_type != null ? c.discount_type : "percentage";
                        String val = c.discount_value != null ? c.discount_value : "0";
                        String desc = typeStr.equals("percentage") ? (val + "% OFF") : ("Rs " + val + " OFF");
                        // Coupons carry no image, so the image field is null, and the "coupon" tag
                        // sets them apart from banners.
                        couponsList.add(new ConfigItem(c.id, c.code, desc, null, c.is_active == 1, "coupon"));
                    }
                    couponsAdapter.updateData(couponsList);
                }
            }
            // As with banners, a failed coupon request leaves the previous list on screen.
            @Override public void onFailure(Call<CouponsResponse> call, Throwable t) { if(isAdded()) {} }
        });
    }
}
