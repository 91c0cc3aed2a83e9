/*
 * Shows a pull-to-refresh list of offers from the API, with an empty view. onCreateView binds the
 * list, the empty view and the refresh layout, attaches the adapter, and starts loadOffers, which
 * also runs on each pull. The reply callback hands the returned offers to the adapter and shows
 * the empty view only when there are none. A failed call shows a short toast instead.
 */
package com.zenrovio.app.fragments;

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
import com.zenrovio.app.adapters.OfferAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.OffersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersFragment extends Fragment {

    private RecyclerView rvOffers;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyState;
    private OfferAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        rvOffers = view.findViewById(R.id.rv_offers);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyState = view.findViewById(R.id.empty_state);

        rvOffers.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OfferAdapter();
        rvOffers.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759, 0xFFFF9500);
        // Pulling runs the same load, so each refresh replaces the offers with the latest reply.
        swipeRefresh.setOnRefreshListener(this::loadOffers);

        loadOffers();
        return view;
    }

    private void loadOffers() {
        // The spinner stays on until one of the two callbacks below switches it off.
        swipeRefresh.setRefreshing(true);
        ApiClient.getApi(getContext()).getOffers().enqueue(new Callback<OffersResponse>() {
            @Override
            public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response) {
                swipeRefresh.setRefreshing(false);
                // A non-2xx status or a missing body only stops the spinner and leaves the earlier
                // offers shown.
                if (response.isSuccessful() && response.body() != null) {
                    adapter.setOffers(response.body().offers);
                    // Only the empty view is toggled here; the list view's own visibility is never
                    // changed.
                    emptyState.setVisibility(response.body().offers.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<OffersResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // The fragment may be detached by the time the call fails, so the toast needs a
                // context first.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Failed to load offers", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
