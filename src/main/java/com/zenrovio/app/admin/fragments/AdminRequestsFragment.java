/*
 * Shows the admin's support requests in a vertical list, fetched from the admin API when the view
 * is created and again on each swipe-to-refresh gesture. loadRequests reads the stored token and
 * admin id from the "fixer_prefs" preferences, starts the refresh spinner and enqueues an
 * asynchronous call. The callback stops the spinner and, on success, builds a new
 * AdminRequestsAdapter from the returned list. Both views are bound in onCreateView before the
 * first load because the callbacks use them.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.adapters.AdminRequestsAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.SupportRequestResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminRequestsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_requests, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewRequests);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reuses the same loader, so each successful refresh replaces the adapter
        // with a new one rather than updating the old one.
        swipeRefresh.setOnRefreshListener(this::loadRequests);

        loadRequests();

        return view;
    }

    private void loadRequests() {
        // The spinner is switched on here and switched off in both callbacks, so any finished call
        // clears it, whatever its outcome.
        swipeRefresh.setRefreshing(true);
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        ApiClient.getAdminApi(getContext()).getSupportRequests(token, adminId).enqueue(new Callback<SupportRequestResponse>() {
            @Override
            public void onResponse(Call<SupportRequestResponse> call, Response<SupportRequestResponse> response) {
                // The reply can arrive after the fragment has been detached; returning early keeps
                // the callback from touching views or context that no longer belong to an attached
                // fragment.
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                // Success needs an HTTP 2xx status, a parsed body and the body's own success flag;
                // if any is missing, the generic failure toast shows and the list already on
                // screen stays.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // The toast reports the list size, so three returned items show "Loaded 3
                    // requests".
                    if (getContext() != null) Toast.makeText(getContext(), "Loaded " + response.body().requests.size() + " requests", Toast.LENGTH_SHORT).show();
                    AdminRequestsAdapter adapter = new AdminRequestsAdapter(getContext(), response.body().requests);
                    recyclerView.setAdapter(adapter);
                } else {
                    if (getContext() != null) Toast.makeText(getContext(), "Failed to load requests", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SupportRequestResponse> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
