/*
 * Runs an admin-wide search for a query passed in the fragment arguments and shows the matches as
 * cards built in code, grouped into orders, vendors and clients. onCreateView reads the "query"
 * argument, labels the screen and calls performSearch. performSearch turns down queries shorter
 * than two characters, clears earlier results and enqueues the API call. On success,
 * displayResults adds, for each non-empty group, a header and one clickable card per item through
 * addCategoryHeader and addResultItem, all appended in that order to a single LinearLayout.
 * Tapping a card opens the order details or user profile screen for that item's id.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.NativeOrderDetailsActivity;
import com.zenrovio.app.admin.NativeUserProfileActivity;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.GlobalSearchResponse;
import com.google.android.material.card.MaterialCardView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminSearchFragment extends Fragment {

    private TextView tvQuery, tvEmptyState;
    private ProgressBar progressBar;
    private LinearLayout llResultsContainer;
    /**
     * Starting as an empty string means a missing argument falls into the too-short branch of
     * performSearch instead of failing on null.
     */
    private String query = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_search, container, false);

        tvQuery = view.findViewById(R.id.tvSearchQuery);
        tvEmptyState = view.findViewById(R.id.tvEmptyState);
        progressBar = view.findViewById(R.id.progressBar);
        llResultsContainer = view.findViewById(R.id.llResultsContainer);

        if (getArguments() != null) {
            // The default keeps query non-null when the arguments exist but lack the "query" key.
            query = getArguments().getString("query", "");
        }
        tvQuery.setText("Search Results for: '" + query + "'");

        performSearch();

        return view;
    }

    private void performSearch() {
        // Two characters is the minimum: "a" only shows the hint and sends no request, while "ab"
        // goes on to the API.
        if (query.length() < 2) {
            // The spinner is hidden here because nothing will be loaded.
            progressBar.setVisibility(View.GONE);
            tvEmptyState.setVisibility(View.VISIBLE);
            tvEmptyState.setText("Type at least 2 characters to search.");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        tvEmptyState.setVisibility(View.GONE);
        // displayResults only appends, so old cards are removed here to keep a previous search's
        // results from mixing with the new ones.
        llResultsContainer.removeAllViews();

        // Token and admin id come from the same preference file the other admin screens read.
        SharedPreferences prefs = requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService apiService = ApiClient.getAdminApi(requireContext());
        apiService.globalSearch(token, adminId, query).enqueue(new Callback<GlobalSearchResponse>() {
            @Override
            public void onResponse(Call<GlobalSearchResponse> call, Response<GlobalSearchResponse> response) {
                // Skips all view work when the reply comes back after the fragment has been
                // detached.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                // There are two failure paths: an HTTP error or missing body gives a generic
                // "Server Error", and a body whose success flag is false shows the server's own
                // error text.
                if (response.isSuccessful() && response.body() != null) {
                    GlobalSearchResponse res = response.body();
                    if (res.success) {
                        displayResults(res);
                    } else {
                        if (getContext() != null) Toast.makeText(getContext(), res.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getContext() != null) Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GlobalSearchResponse> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayResults(GlobalSearchResponse res) {
        // A total of zero shows the empty-state view with whatever text it already holds and adds
        // no headers or cards.
        if (res.total == 0) {
            tvEmptyState.setVisibility(View.VISIBLE);
            return;
        }

        // A null or empty group is skipped, so a header appears only when it has items, and its
        // count is the list size: two orders give "Orders (2)".
        if (res.orders != null && !res.orders.isEmpty()) {
            addCategoryHeader("Orders (" + res.orders.size() + ")");
            for (GlobalSearchResponse.Order order : res.orders) {
                // The lambda captures this iteration's order, so each card opens its own booking
                // id, passed under the "booking_id" extra.
                addResultItem("Order #" + order.id, order.client_name + " - " + order.status, () -> {
                    Intent intent = new Intent(getContext(), NativeOrderDetailsActivity.class);
                    intent.putExtra("booking_id", order.id);
                    startActivity(intent);
                });
            }
        }

        if (res.vendors != null && !res.vendors.isEmpty()) {
            addCategoryHeader("Vendors (" + res.vendors.size() + ")");
            for (GlobalSearchResponse.Vendor vendor : res.vendors) {
                // Vendors and clients both open the same profile screen, keyed by the
                // "target_user_id" extra.
                addResultItem(vendor.full_name, vendor.phone + " - " + vendor.city, () -> {
                    Intent intent = new Intent(getContext(), NativeUserProfileActivity.class);
                    intent.putExtra("target_user_id", vendor.id);
                    startActivity(intent);
                });
            }
        }

        if (res.users != null && !res.users.isEmpty()) {
            addCategoryHeader("Clients (" + res.users.size() + ")");
            for (GlobalSearchResponse.User user : res.users) {
                addResultItem(user.full_name, user.phone + " - " + user.email, () -> {
                    Intent intent = new Intent(getContext(), NativeUserProfileActivity.class);
                    intent.putExtra("target_user_id", user.id);
                    startActivity(intent);
                });
            }
        }
    }

    /**
     * Adds a plain text header; setPadding takes pixels, so the 24 above and 8 below do not scale
     * with screen density.
     */
    private void addCategoryHeader(String title) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setTextSize(16f);
        tv.setPadding(0, 24, 0, 8);
        tv.setTextColor(getResources().getColor(android.R.color.black));
        llResultsContainer.addView(tv);
    }

    /**
     * Builds a full-width card holding a vertical title and subtitle; its vertical margins and
     * padding are in pixels as well.
     */
    private void addResultItem(String title, String subtitle, Runnable onClick) {
        MaterialCardView card = new MaterialCardView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 8, 0, 8);
        card.setLayoutParams(params);
        card.setCardElevation(2f);
        card.setRadius(8f);
        card.setClickable(true);
        card.setFocusable(true);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(32, 32, 32, 32);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(title);
        tvTitle.setTextSize(16f);
        tvTitle.setTextColor(getResources().getColor(android.R.color.black));

        TextView tvSub = new TextView(getContext());
        tvSub.setText(subtitle);
        tvSub.setTextSize(14f);

        ll.addView(tvTitle);
        ll.addView(tvSub);
        card.addView(ll);

        // The caller's Runnable decides where the card leads; the card is made clickable and
        // focusable so it can take touch and focus.
        card.setOnClickListener(v -> onClick.run());

        llResultsContainer.addView(card);
    }
}
