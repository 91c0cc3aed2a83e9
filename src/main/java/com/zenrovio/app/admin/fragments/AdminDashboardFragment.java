/*
 * Shows four platform totals (revenue, orders, vendors, clients) and four shortcut cards that open
 * other admin screens. onCreateView binds the views and wires the cards to navigateTo. It then
 * fills the totals from a small SharedPreferences cache and requests fresh totals from the admin
 * API. A successful reply overwrites the labels and writes the same four ints back to the cache,
 * so the next opening starts from the latest numbers; pull-to-refresh repeats the request. The
 * request reads the token and id saved under "fixer_prefs", while the cache lives in the separate
 * "dashboard_cache" file.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.R;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.DashboardStatsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminDashboardFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private TextView tvRevenue, tvOrders, tvVendors, tvClients;
    private View cardVerifications, cardMap, cardOrders, cardSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_dashboard, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        tvRevenue = view.findViewById(R.id.tvRevenue);
        tvOrders = view.findViewById(R.id.tvOrders);
        tvVendors = view.findViewById(R.id.tvVendors);
        tvClients = view.findViewById(R.id.tvClients);

        // The cards come from findViewById and may be null; each is wired below only when the
        // layout contains it, and every tap builds a new fragment instance.
        cardVerifications = view.findViewById(R.id.cardActionVerifications);
        cardMap = view.findViewById(R.id.cardActionMap);
        cardOrders = view.findViewById(R.id.cardActionOrders);
        cardSupport = view.findViewById(R.id.cardActionSupport);

        // Set up click listeners on quick action cards
        if (cardVerifications != null) {
            cardVerifications.setOnClickListener(v -> navigateTo(new AdminVerificationsFragment()));
        }
        if (cardMap != null) {
            cardMap.setOnClickListener(v -> navigateTo(new AdminLiveMapFragment()));
        }
        if (cardOrders != null) {
            cardOrders.setOnClickListener(v -> navigateTo(new AdminOrdersFragment()));
        }
        if (cardSupport != null) {
            cardSupport.setOnClickListener(v -> navigateTo(new AdminRequestsFragment()));
        }

        // A pull runs the same loadStats as the first load, and loadStats turns the spinner on
        // itself, so both paths show it the same way.
        swipeRefresh.setOnRefreshListener(this::loadStats);

        // Show cached stats immediately, then refresh from API
        loadCachedStats();
        // The cache fills the labels synchronously and loadStats replaces them only when its reply
        // arrives, so until then the labels show the cached values, or 0 for keys never saved.
        loadStats();

        return view;
    }

    /**
     * Swaps the given fragment into R.id.fragment_container of the parent manager and adds the
     * transaction to the back stack, so Back returns to this dashboard. When there is no activity,
     * or it is finishing, a late tap does nothing instead of committing a transaction.
     */
    private void navigateTo(Fragment fragment) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        getParentFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit();
    }

    // Load last-known stats from SharedPreferences for instant display
    private void loadCachedStats() {
        SharedPreferences cache = requireContext().getSharedPreferences("dashboard_cache", Context.MODE_PRIVATE);
        // Missing keys default to 0, so before any successful load the dashboard shows Rs 0 and
        // three zeros. These keys must match the ones written in cacheStats.
        int cachedRev = cache.getInt("rev", 0);
        int cachedOrd = cache.getInt("ord", 0);
        int cachedVen = cache.getInt("ven", 0);
        int cachedCli = cache.getInt("cli", 0);
        tvRevenue.setText("Rs " + cachedRev);
        tvOrders.setText(String.valueOf(cachedOrd));
        tvVendors.setText(String.valueOf(cachedVen));
        tvClients.setText(String.valueOf(cachedCli));
    }

    // Save stats to cache after successful API load
    private void cacheStats(int rev, int ord, int ven, int cli) {
        SharedPreferences cache = requireContext().getSharedPreferences("dashboard_cache", Context.MODE_PRIVATE);
        // apply() writes in the background and reports no errors; the values stored are the int
        // values already shown on screen.
        cache.edit().putInt("rev", rev).putInt("ord", ord).putInt("ven", ven).putInt("cli", cli).apply();
    }

    private void loadStats() {
        // Called from onCreateView and from the refresh listener, both while the fragment is
        // attached, which requireContext below relies on.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);

        SharedPreferences prefs = requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        // Without a saved login the token is an empty string and the id is 0, and they are sent as
        // is.
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService api = ApiClient.getAdminApi(requireContext());
        api.getDashboardStats(token, adminId).enqueue(new Callback<DashboardStatsResponse>() {
            @Override
            public void onResponse(Call<DashboardStatsResponse> call, Response<DashboardStatsResponse> response) {
                // Skip UI updates once the fragment is detached
                if (!isAdded()) return;
                // The spinner is stopped before the branches below, so success and every error
                // path leave it off.
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    DashboardStatsResponse res = response.body();
                    if (res.success) {
                        // The stats may come under either data or stats in the reply, and data is
                        // preferred. If both are null, the labels and cache stay unchanged and no
                        // message is shown.
                        DashboardStatsResponse.StatsData data = res.data != null ? res.data : res.stats;
                        if (data != null) {
                            // The revenue is cast to int because the cache stores ints. A
                            // fractional value such as 1234.99 loses its fraction and shows as Rs
                            // 1234, both on screen and in the cache.
                            int revFinal = (int)data.total_revenue;
                            int ordFinal = data.total_orders;
                            int venFinal = data.total_vendors;
                            int cliFinal = data.total_clients;

                            if (tvRevenue != null) tvRevenue.setText("Rs " + revFinal);
                            if (tvOrders != null) tvOrders.setText(String.valueOf(ordFinal));
                            if (tvVendors != null) tvVendors.setText(String.valueOf(venFinal));
                            if (tvClients != null) tvClients.setText(String.valueOf(cliFinal));

                            // Cache for next launch
                            cacheStats(revFinal, ordFinal, venFinal, cliFinal);
                        }
                    } else {
                        // A reply with success false shows the server's error text, or a fixed
                        // message when error is null; the labels keep their earlier values.
                        if (getContext() != null) Toast.makeText(getContext(), res.error != null ? res.error : "Failed to load stats", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status or an empty body shows the HTTP code, for example "Server
                    // error 500".
                    if (getContext() != null) Toast.makeText(getContext(), "Server error " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DashboardStatsResponse> call, Throwable t) {
                // Skip UI updates once the fragment is detached
                if (!isAdded()) return;
                // Nothing is overwritten on failure, so the labels keep the cached or last loaded
                // values, which is what the toast tells the user.
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Network error - showing cached data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
