/*
 * Lists referral rewards, showing for each entry the referred user's name, a date and the reward
 * amount after a "+ Rs." prefix. The list is given at construction and replaced by updateData,
 * which redraws every row; a null list is shown as empty.
 */
package com.zenrovio.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.client.ReferralHistoryItem;

import java.util.List;

public class ReferralHistoryAdapter extends RecyclerView.Adapter<ReferralHistoryAdapter.ViewHolder> {
    /**
     * Not final and may be null; getItemCount guards that case.
     */
    private List<ReferralHistoryItem> historyList;

    public ReferralHistoryAdapter(List<ReferralHistoryItem> historyList) {
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referral_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReferralHistoryItem item = historyList.get(position);
        holder.tvReferredUser.setText(item.referredUserName);
        holder.tvReferralDate.setText(item.date);
        // No space follows the prefix, so an amount that prints as 50 shows as "+ Rs.50".
        holder.tvRewardAmount.setText("+ Rs." + item.rewardAmount);
    }

    @Override
    public int getItemCount() {
        // Returning 0 for null means onBindViewHolder is never asked for a row, so it can index
        // historyList directly.
        return historyList == null ? 0 : historyList.size();
    }

    public void updateData(List<ReferralHistoryItem> newList) {
        this.historyList = newList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvReferredUser, tvReferralDate, tvRewardAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvReferredUser = itemView.findViewById(R.id.tvName);
            tvReferralDate = itemView.findViewById(R.id.tvDate);
            tvRewardAmount = itemView.findViewById(R.id.tvBonus);
        }
    }
}
