/*
 * Shows a ranked list of vendors where the rank is simply list position plus one, so the list must
 * arrive already sorted. Each row shows the name, the rating with order count, earnings, and
 * either a profile photo or initials on a gradient circle. The row whose user id equals myVendorId
 * gets " (You)" and a light blue tint. setMyVendorId does not refresh rows itself, so the change
 * shows on the next bind.
 */
package com.zenrovio.app.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.LeaderboardUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderViewHolder> {

    private List<LeaderboardUser> users = new ArrayList<>();
    /**
     * Stays -1 until setMyVendorId is called; only a user with exactly this id is marked.
     */
    private int myVendorId = -1;

    // Gradient colors for initials avatar
    private static final int[][] AVATAR_COLORS = {
            { 0xFF007AFF, 0xFF0051D4 },
            { 0xFF34C759, 0xFF248A3D },
            { 0xFFFF9500, 0xFFFF6B00 },
            { 0xFF5856D6, 0xFF3634A3 },
            { 0xFFFF3B30, 0xFFD63029 },
            { 0xFFAF52DE, 0xFF8944B3 },
    };

    public void setUsers(List<LeaderboardUser> users) {
        // A null list is replaced by an empty one, so getItemCount never sees null.
        this.users = users != null ? users : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setMyVendorId(int id) {
        this.myVendorId = id;
    }

    @NonNull
    @Override
    public LeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leaderboard_row, parent, false);
        return new LeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderViewHolder holder, int position) {
        LeaderboardUser user = users.get(position);
        int rank = position + 1;
        boolean isMe = user.id == myVendorId;

        // Name
        holder.txtName.setText(user.fullName + (isMe ? " (You)" : ""));

        // Stats — rating and monthly orders (falls back to total orders)
        double monthRating = user.rating > 0 ? user.rating : 0;
        // Monthly orders fall back to totalOrders when they are zero or negative; the rating just
        // above is clamped so a negative value shows as 0.0.
        int monthOrders = user.monthOrders > 0 ? user.monthOrders : user.totalOrders;
        // With a dot-decimal locale, a rating of 4.56 and 12 orders prints "⭐ 4.6 • 12 orders".
        holder.txtStats.setText(String.format(Locale.getDefault(), "⭐ %.1f • %d orders", monthRating, monthOrders));

        // Earnings
        double monthEarnings = user.monthEarnings > 0 ? user.monthEarnings : user.earnings;
        // Earnings fall back to the all-time figure in the same way. "%,.0f" rounds to whole units
        // with grouping, so 12345.6 prints "Rs. 12,346" under a comma-grouping locale.
        holder.txtEarnings.setText(String.format(Locale.getDefault(), "Rs. %,.0f", monthEarnings));

        // Rank
        holder.txtRank.setText(String.valueOf(rank));

        // Rank color: top 3 = blue, rest = gray
        holder.txtRank.setTextColor(rank <= 3 ? 0xFF007AFF : 0xFF8E8E93);

        // Profile image or initials
        String imageUrl = user.getDisplayImage();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Relative image paths get the API host prepended; "http" also matches "https".
            String fullUrl = imageUrl.startsWith("http") ? imageUrl : "https://api-host.example/" + imageUrl;
            holder.imgProfile.setVisibility(View.VISIBLE);
            holder.txtInitials.setVisibility(View.GONE);
            Glide.with(holder.itemView.getContext())
                    .load(fullUrl)
                    .placeholder(R.drawable.ic_nav_profile)
                    .circleCrop()
                    .into(holder.imgProfile);
        } else {
            holder.imgProfile.setVisibility(View.GONE);
            holder.txtInitials.setVisibility(View.VISIBLE);
            holder.txtInitials.setText(user.getDisplayInitials());

            // Gradient avatar
            int colorIdx = position % AVATAR_COLORS.length;
            // Colors cycle through the six gradient pairs by row position, so position 7 uses pair
            // 1. A fresh oval drawable is built on each bind.
            android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    new int[] { AVATAR_COLORS[colorIdx][0], AVATAR_COLORS[colorIdx][1] });
            gd.setShape(android.graphics.drawable.GradientDrawable.OVAL);
            holder.txtInitials.setBackground(gd);
        }

        // Highlight "You" row
        if (isMe) {
            // An alpha of 0x14 is about 8% opacity. The else branch resets to transparent because
            // a recycled view would otherwise keep the highlight.
            holder.itemView.setBackgroundColor(0x14007AFF);
        } else {
            holder.itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class LeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtStats, txtRank, txtEarnings, txtInitials;
        ImageView imgProfile;

        public LeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtStats = itemView.findViewById(R.id.txtStats);
            txtRank = itemView.findViewById(R.id.txtRank);
            txtEarnings = itemView.findViewById(R.id.txtEarnings);
            txtInitials = itemView.findViewById(R.id.txtInitials);
            imgProfile = itemView.findViewById(R.id.imgProfile);
        }
    }
}
