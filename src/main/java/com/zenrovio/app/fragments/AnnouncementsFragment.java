/*
 * Shows a pull-to-refresh list of announcements fetched from the API, with an empty view and a
 * count label. onCreateView inflates the layout, binds the views, attaches the adapter and starts
 * the first load. Each pull calls loadAnnouncements again. That method shows the spinner and
 * enqueues the request. Its callback fills the adapter, swaps between the list and the empty view,
 * and writes the count. The view fields must be bound before loadAnnouncements runs, because it
 * uses swipeRefresh right away.
 */
package com.zenrovio.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.R;
import com.zenrovio.app.adapters.AnnouncementAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.Announcement;
import com.zenrovio.app.models.AnnouncementsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementsFragment extends Fragment {

    private RecyclerView rvAnnouncements;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyState;
    private TextView txtCount;
    private AnnouncementAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcements, container, false);

        rvAnnouncements = view.findViewById(R.id.rv_announcements);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyState = view.findViewById(R.id.empty_announcements);
        txtCount = view.findViewById(R.id.txtAnnouncementCount);

        rvAnnouncements.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AnnouncementAdapter();
        rvAnnouncements.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(0xFF1E3A5F, 0xFF34C759, 0xFFFF9500);
        // A pull repeats the same request, so the items and the count are fully replaced on each
        // refresh rather than merged.
        swipeRefresh.setOnRefreshListener(this::loadAnnouncements);

        loadAnnouncements();

        return view;
    }

    private void loadAnnouncements() {
        swipeRefresh.setRefreshing(true);
        ApiClient.getApi(getContext()).getAnnouncements().enqueue(new Callback<AnnouncementsResponse>() {
            @Override
            public void onResponse(Call<AnnouncementsResponse> call, Response<AnnouncementsResponse> response) {
                // The spinner is switched off first on both the success and failure paths, so it
                // never stays spinning after a reply.
                swipeRefresh.setRefreshing(false);
                // A non-2xx status or an empty body only stops the spinner; the previously shown
                // items, empty view and count stay as they were.
                if (response.isSuccessful() && response.body() != null) {
                    List<Announcement> items = response.body().announcements;
                    // A missing list is treated as empty so that the size, stream and empty checks
                    // below can run on it.
                    if (items == null) items = new ArrayList<>();

                    adapter.setItems(items);

                    boolean isEmpty = items.isEmpty();
                    emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    rvAnnouncements.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                    // Counts the items flagged isNew. With 5 items of which 2 are new, the label
                    // reads "2 new"; with none new it falls back to "5 total".
                    long newCount = items.stream().filter(a -> a.isNew).count();
                    // findViewById returns null when the layout has no such view, so the count is
                    // simply skipped in that case.
                    if (txtCount != null) {
                        txtCount.setText(newCount > 0
                            ? newCount + " new"
                            : items.size() + " total");
                    }
                }
            }

            @Override
            public void onFailure(Call<AnnouncementsResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // The fragment may already be detached when the call fails, so the toast is shown
                // only while a context is still available.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Failed to load announcements", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
