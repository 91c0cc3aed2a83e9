package com.zenrovio.app.fragments.client;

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
import com.zenrovio.app.models.client.NotificationsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notifications screen. Only the empty text and the list visibility depend on the server reply.
 */
public class ClientNotificationsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView       rvNotifications;
    private TextView           tvEmptyNotifications;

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

        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefresh.setOnRefreshListener(this::loadNotifications);
        loadNotifications();
    }

    private void loadNotifications() {
        swipeRefresh.setRefreshing(true);
        // requireContext throws if the fragment is detached. This method is called only from
        // onViewCreated and from pull-to-refresh.
        ClientApiClient.getApi(requireContext()).getNotifications().enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    List<NotificationsResponse.NotificationItem> items = response.body().notifications;
                    // A missing list and an empty one both count as empty.
                    boolean isEmpty = items == null || items.isEmpty();
                    tvEmptyNotifications.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    rvNotifications.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                } else {
                    // A rejected reply shows the empty text but leaves the list's visibility as it
                    // was.
                    tvEmptyNotifications.setVisibility(View.VISIBLE);
                }
            }

            // A network failure only shows a toast; the views keep their previous state.
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // The context is null once the fragment is detached, so the toast is skipped.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
