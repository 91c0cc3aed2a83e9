/*
 * Binds Announcement objects to item_announcement rows in a RecyclerView. setItems swaps in a
 * whole new list and redraws every row. Each bind turns null text fields into empty text and hides
 * the category and badge views when there's nothing to show.
 */
package com.zenrovio.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.Announcement;

import java.util.ArrayList;
import java.util.List;

/**
 * Announcement rows for AnnouncementsFragment: emoji and title, category, body, date and a "NEW"
 * badge for unread items.
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before the first setItems call.
     */
    private List<Announcement> items = new ArrayList<>();

    /**
     * Expects a non-null list: it is stored as given, not copied, and getItemCount calls size on
     * it.
     */
    public void setItems(List<Announcement> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AnnouncementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_announcement, parent, false);
        return new AnnouncementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementViewHolder holder, int position) {
        Announcement a = items.get(position);

        // The emoji and a space come before the title only when an emoji is present; without one
        // the title stands alone.
        String emoji = a.emoji != null && !a.emoji.isEmpty() ? a.emoji + " " : "";
        holder.tvTitle.setText(emoji + (a.title != null ? a.title : ""));
        holder.tvBody.setText(a.body != null ? a.body : "");
        holder.tvDate.setText(a.createdAt != null ? a.createdAt : "");

        boolean hasCategory = a.category != null && !a.category.isEmpty();
        // Visibility is set on every bind because a recycled holder keeps whatever the previous
        // row left. The text is set only when the view is shown.
        holder.tvCategory.setVisibility(hasCategory ? View.VISIBLE : View.GONE);
        if (hasCategory) holder.tvCategory.setText(a.category);

        // Also reset on every bind, so a recycled row that showed an unread item doesn't keep its
        // badge.
        holder.tvNewBadge.setVisibility(a.isNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvBody, tvCategory, tvDate, tvNewBadge;

        public AnnouncementViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBody = itemView.findViewById(R.id.tv_body);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvNewBadge = itemView.findViewById(R.id.tv_new_badge);
        }
    }
}
