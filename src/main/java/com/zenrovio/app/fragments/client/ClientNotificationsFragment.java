/*
 * Shows the client's notifications in a RecyclerView of plain two-line rows. Each load replaces
 * the adapter's list, and pull-to-refresh repeats the load. Tapping an unread row sends a
 * mark-read request. Only when the server reports success is that item flagged read and its row
 * redrawn in normal weight.
 */
package com.zenrovio.app.fragments.client;

import android.graphics.Typeface;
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

import com.zenrovio.app.ClientMainActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.StatusResponse;
import com.zenrovio.app.models.client.NotificationsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notifications screen: the client's notifications in plain two-line rows, unread ones in bold; a
 * tap marks one read.
 */
public class ClientNotificationsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView       rvNotifications;
    private TextView           tvEmptyNotifications;
    /**
     * The adapter is created once with the fragment, so it outlives any single view and keeps its
     * items across loads.
     */
    private final NotificationsAdapter adapter = new NotificationsAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh        = view.findViewById(R.id.clientNotifSwipe);
        rvNotifications     = view.findViewById(R.id.rvClientNotifications);
        tvEmptyNotifications= view.findViewById(R.id.tvEmptyNotifications);

        // Top bar drawer button logic
        View btnOpenDrawer = view.findViewById(R.id.btnOpenDrawer);
        if (btnOpenDrawer != null) {
            btnOpenDrawer.setOnClickListener(v -> {
                if (getActivity() instanceof ClientMainActivity) {
                    ((ClientMainActivity) getActivity()).openDrawer();
                }
            });
        }

        // The adapter is attached before the first load, so the list is ready when the response
        // arrives.
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNotifications.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this::loadNotifications);
        loadNotifications();
    }

    private void loadNotifications() {
        // The spinner is also shown for the first load, not only for a pull-to-refresh.
        swipeRefresh.setRefreshing(true);
        ClientApiClient.getApi(requireContext()).getNotifications().enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    List<NotificationsResponse.NotificationItem> items = response.body().notifications;
                    boolean isEmpty = items == null || items.isEmpty();
                    // A null or empty list becomes a new empty list, so getItemCount never sees
                    // null and the empty text is shown instead of the list.
                    adapter.setItems(isEmpty ? new ArrayList<>() : items);
                    tvEmptyNotifications.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    rvNotifications.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                } else {
                    // On an error response only the empty text is made visible; the adapter and
                    // the list keep whatever was shown before.
                    tvEmptyNotifications.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // A failure shows a toast only when a Context is still available; the rows already
                // on screen stay as they were.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Plain rows: title over body. A tap on an unread row marks it read (mark_notification_read.php). */
    private class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before the first load finishes.
         */
        private List<NotificationsResponse.NotificationItem> items = new ArrayList<>();

        /**
         * Keeps a reference to the list it is given and redraws everything, since the contents may
         * differ completely between loads.
         */
        void setItems(List<NotificationsResponse.NotificationItem> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the platform's two-line list item, with the title in text1 and the body in
            // text2.
            View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough for
            // these plain rows.
            return new RecyclerView.ViewHolder(v) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NotificationsResponse.NotificationItem item = items.get(position);
            TextView title = holder.itemView.findViewById(android.R.id.text1);
            TextView body = holder.itemView.findViewById(android.R.id.text2);
            title.setText(item.title);
            // Unread items are drawn in bold and read ones in normal weight, so a row changes
            // weight after a rebind once isRead is set.
            title.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
            body.setText(item.body);
            // The listener captures this bound item, and it is replaced on every bind, so a tap
            // always acts on the row's current item.
            holder.itemView.setOnClickListener(v -> {
                // Taps on rows that are already read send no request.
                if (item.isRead) return;
                ClientApiClient.getApi(v.getContext()).markNotificationRead(item.id).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            // The local flag is set only after the server confirms, so a failed
                            // request leaves the row bold and it can be tapped again.
                            item.isRead = true;
                            // Uses the holder's current position rather than the one at bind time,
                            // since rows may have moved while the request was running.
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {}
                });
            });
        }

        @Override
        public int getItemCount() {
            // Counts the current list; setItems never receives null from loadNotifications.
            return items.size();
        }
    }
}
