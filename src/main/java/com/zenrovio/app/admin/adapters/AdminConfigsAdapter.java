/*
 * Lists configuration items on an admin screen, each row showing a title, a subtitle, an optional
 * image and an active switch. A switch change is written into the bound ConfigItem and then
 * reported through OnConfigActionListener, and delete taps are reported the same way. The listener
 * may be null, and then a toggle only changes local state. updateData swaps in a whole new list
 * and redraws every row.
 */
package com.zenrovio.app.admin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.ConfigItem;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

public class AdminConfigsAdapter extends RecyclerView.Adapter<AdminConfigsAdapter.ConfigViewHolder> {

    /**
     * updateData replaces this list. It may be null, which getItemCount treats as zero rows.
     */
    private List<ConfigItem> configList;
    private OnConfigActionListener listener;

    /**
     * Callbacks the hosting screen implements so it can persist toggles and deletions. The adapter
     * only passes the tapped item along.
     */
    public interface OnConfigActionListener {
        void onToggleActive(ConfigItem config, boolean isActive);
        void onDeleteClicked(ConfigItem config);
    }

    public AdminConfigsAdapter(List<ConfigItem> configList, OnConfigActionListener listener) {
        this.configList = configList;
        this.listener = listener;
    }

    public void updateData(List<ConfigItem> newConfigs) {
        this.configList = newConfigs;
        // The new list is not compared with the old one, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin_config, parent, false);
        return new ConfigViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigViewHolder holder, int position) {
        ConfigItem item = configList.get(position);

        holder.tvConfigTitle.setText(item.title);
        holder.tvConfigSubtitle.setText(item.subtitle);

        // Unbind the listener before setting state so a recycled view's old listener isn't fired
        holder.switchActive.setOnCheckedChangeListener(null);
        holder.switchActive.setChecked(item.isActive);

        // Toggle Switch Click Listener
        holder.switchActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new state is stored in the item itself. When this row is recycled and rebound,
            // setChecked then restores the user's choice rather than the old value.
            item.isActive = isChecked;
            if (listener != null) {
                listener.onToggleActive(item, isChecked);
            }
        });

        // Image Loading
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            holder.ivConfigImage.setVisibility(View.VISIBLE);
            // The image is centre-cropped to fill the view. Glide is given the view itself, so it
            // can tie the request to this row.
            Glide.with(holder.itemView.getContext())
                    .load(item.imageUrl)
                    .centerCrop()
                    .into(holder.ivConfigImage);
        } else {
            holder.ivConfigImage.setVisibility(View.GONE);
        }

        // Action Buttons Click Listeners
        if (holder.btnDelete != null) {
            holder.btnDelete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClicked(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return configList == null ? 0 : configList.size();
    }

    /**
     * btnDelete is kept as a plain View, so any clickable widget in the layout works.
     */
    static class ConfigViewHolder extends RecyclerView.ViewHolder {
        ImageView ivConfigImage;
        TextView tvConfigTitle, tvConfigSubtitle;
        MaterialSwitch switchActive;
        View btnDelete;

        public ConfigViewHolder(@NonNull View itemView) {
            super(itemView);
            ivConfigImage = itemView.findViewById(R.id.ivConfigImage);
            tvConfigTitle = itemView.findViewById(R.id.tvConfigTitle);
            tvConfigSubtitle = itemView.findViewById(R.id.tvConfigSubtitle);
            switchActive = itemView.findViewById(R.id.switchActive);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
