/*
 * Shows a monthly ranking made of a top-three podium, the full list, and a card with the current
 * vendor's own stats. onCreateView binds all views, gives the adapter the vendor id saved in
 * shared preferences, and starts loadLeaderboard, which also runs on each pull. The reply callback
 * sets the month title. It then either shows the empty state, or fills the podium through
 * bindPodium and the list through the adapter, and lastly fills the rank card when stats are
 * present. bindPodium draws a remote avatar when an image exists, or else initials on a gradient
 * oval taken from AVATAR_COLORS.
 */
package com.zenrovio.app.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.LeaderboardAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.LeaderboardResponse;
import com.zenrovio.app.models.LeaderboardUser;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderboardFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private View emptyState;
    private TextView tvMonth;
    private RecyclerView rvLeaderboard;
    private LinearLayout podiumContainer;
    private ImageView iv1st, iv2nd, iv3rd;
    private TextView tv1stName, tv2ndName, tv3rdName;
    private TextView tv1stEarnings, tv2ndEarnings, tv3rdEarnings;
    private TextView tv1stInitials, tv2ndInitials, tv3rdInitials;
    private View cardMyRank;
    private TextView tvMyRankBadge, tvMyOrders, tvMyEarnings, tvMyRating;
    private LeaderboardAdapter adapter;

    // Avatar gradient colors
    private static final int[][] AVATAR_COLORS = {
        {0xFF007AFF, 0xFF0051D4},
        {0xFF34C759, 0xFF248A3D},
        {0xFFFF9500, 0xFFFF6B00},
        {0xFF5856D6, 0xFF3634A3},
        {0xFFFF3B30, 0xFFD63029},
        {0xFFAF52DE, 0xFF8944B3}
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyState = view.findViewById(R.id.empty_state);
        tvMonth = view.findViewById(R.id.tv_month);
        rvLeaderboard = view.findViewById(R.id.rv_leaderboard);
        podiumContainer = view.findViewById(R.id.podium_container);

        // List positions 0, 1 and 2 map to the 1st, 2nd and 3rd podium slots bound here.
        iv1st = view.findViewById(R.id.iv_1st);
        iv2nd = view.findViewById(R.id.iv_2nd);
        iv3rd = view.findViewById(R.id.iv_3rd);
        tv1stName = view.findViewById(R.id.tv_1st_name);
        tv2ndName = view.findViewById(R.id.tv_2nd_name);
        tv3rdName = view.findViewById(R.id.tv_3rd_name);
        tv1stEarnings = view.findViewById(R.id.tv_1st_earnings);
        tv2ndEarnings = view.findViewById(R.id.tv_2nd_earnings);
        tv3rdEarnings = view.findViewById(R.id.tv_3rd_earnings);
        tv1stInitials = view.findViewById(R.id.tv_1st_initials);
        tv2ndInitials = view.findViewById(R.id.tv_2nd_initials);
        tv3rdInitials = view.findViewById(R.id.tv_3rd_initials);

        cardMyRank = view.findViewById(R.id.card_my_rank);
        tvMyRankBadge = view.findViewById(R.id.tv_my_rank_badge);
        tvMyOrders = view.findViewById(R.id.tv_my_orders);
        tvMyEarnings = view.findViewById(R.id.tv_my_earnings);
        tvMyRating = view.findViewById(R.id.tv_my_rating);

        rvLeaderboard.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LeaderboardAdapter();
        // The stored vendor id, or -1 when none is saved, is handed to the adapter before any data
        // arrives.
        adapter.setMyVendorId(requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).getInt("vendor_id", -1));
        rvLeaderboard.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(0xFF007AFF, 0xFF34C759, 0xFFFF9500);
        swipeRefresh.setOnRefreshListener(this::loadLeaderboard);

        loadLeaderboard();
        return view;
    }

    private void loadLeaderboard() {
        swipeRefresh.setRefreshing(true);
        ApiClient.getApi(getContext()).getLeaderboard().enqueue(new Callback<LeaderboardResponse>() {
            @Override
            public void onResponse(Call<LeaderboardResponse> call, Response<LeaderboardResponse> response) {
                swipeRefresh.setRefreshing(false);
                // Stops on a non-2xx status, a missing body, or a body whose success flag is
                // false. The podium, list and card then keep what they showed before.
                if (!response.isSuccessful() || response.body() == null || !response.body().success) return;

                LeaderboardResponse data = response.body();
                List<LeaderboardUser> users = data.leaderboard;
                String month = data.month;

                // Without a month value, the title keeps its previous text.
                if (month != null) {
                    tvMonth.setText(month + " Rankings");
                }

                // A null or empty list shows the empty state, hides the podium and empties the
                // list. The rank card is not touched on this path.
                if (users == null || users.isEmpty()) {
                    emptyState.setVisibility(View.VISIBLE);
                    podiumContainer.setVisibility(View.GONE);
                    adapter.setUsers(users);
                    return;
                }

                emptyState.setVisibility(View.GONE);

                // Bind podium (top 3)
                if (users.size() >= 1) {
                    // The list is known to be non-empty here, so this branch always runs and the
                    // first user always fills the 1st slot.
                    podiumContainer.setVisibility(View.VISIBLE);
                    bindPodium(users.get(0), iv1st, tv1stInitials, tv1stName, tv1stEarnings, 0);
                    // The second and third slots are bound only when the list reaches that size, and
                    // hidden otherwise.
                    podiumContainer.findViewById(R.id.podium_2nd).setVisibility(users.size() >= 2 ? View.VISIBLE : View.INVISIBLE);
                    // INVISIBLE rather than GONE keeps each missing slot's space. With only two
                    // users, the 3rd slot is blank but the other slots keep their positions.
                    podiumContainer.findViewById(R.id.podium_3rd).setVisibility(users.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                    if (users.size() >= 2) bindPodium(users.get(1), iv2nd, tv2ndInitials, tv2ndName, tv2ndEarnings, 1);
                    if (users.size() >= 3) bindPodium(users.get(2), iv3rd, tv3rdInitials, tv3rdName, tv3rdEarnings, 2);
                }

                // The adapter gets the whole list, including the three users already drawn on the
                // podium.
                adapter.setUsers(users);

                // My rank card
                if (data.myStats != null) {
                    // When myStats is null, the card keeps whatever visibility it had from the
                    // layout or an earlier load.
                    cardMyRank.setVisibility(View.VISIBLE);
                    // A null, zero or negative rank shows "Unranked"; a rank of 7 shows "#7".
                    if (data.myRank != null && data.myRank > 0) {
                        tvMyRankBadge.setText("#" + data.myRank);
                    } else {
                        tvMyRankBadge.setText("Unranked");
                    }
                    tvMyOrders.setText(String.valueOf(data.myStats.monthOrders));
                    // Rounds to whole units with locale grouping, so 12345.6 reads "Rs. 12,346" in
                    // an English locale.
                    tvMyEarnings.setText(String.format(Locale.getDefault(), "Rs. %,.0f", data.myStats.monthEarnings));
                    // One decimal place, so a rating of 4.67 shows as "4.7".
                    tvMyRating.setText(String.format(Locale.getDefault(), "%.1f", data.myStats.rating));
                }
            }

            @Override
            public void onFailure(Call<LeaderboardResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // The toast is skipped when the fragment no longer has a context.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Failed to load rankings", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills one podium slot. colorIdx is the slot position, 0 to 2, and picks the gradient used
     * when there is no image.
     */
    private void bindPodium(LeaderboardUser user, ImageView iv, TextView tvInit, TextView tvName, TextView tvEarnings, int colorIdx) {
        tvName.setText(user.fullName);

        // A zero monthly figure falls back to the overall earnings, so monthEarnings 0 with
        // earnings 800 shows "Rs. 800".
        double displayEarnings = user.monthEarnings > 0 ? user.monthEarnings : user.earnings;
        tvEarnings.setText(String.format(Locale.getDefault(), "Rs. %,.0f", displayEarnings));

        String imageUrl = user.getDisplayImage();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Any value not starting with "http" is treated as a relative path and prefixed with
            // the fixed host base.
            if (!imageUrl.startsWith("http")) imageUrl = "https://app-host.example/" + imageUrl;
            iv.setVisibility(View.VISIBLE);
            tvInit.setVisibility(View.GONE);
            // Glide needs a context. If the fragment is detached, no image is loaded, though the
            // image view has already been made visible.
            if (getContext() != null) {
                Glide.with(getContext())
                     .load(imageUrl)
                     .placeholder(R.drawable.ic_nav_profile)
                     .circleCrop()
                     .into(iv);
            }
        } else {
            iv.setVisibility(View.GONE);
            tvInit.setVisibility(View.VISIBLE);
            tvInit.setText(user.getDisplayInitials());

            // Callers pass only 0, 1 or 2, so the modulo never wraps here; it keeps any larger
            // index inside the six gradient pairs.
            int[] colors = AVATAR_COLORS[colorIdx % AVATAR_COLORS.length];
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{colors[0], colors[1]});
            // The oval shape lets the initials sit on a round badge in place of the circle-cropped
            // photo.
            gd.setShape(GradientDrawable.OVAL);
            tvInit.setBackground(gd);
        }
    }
}
