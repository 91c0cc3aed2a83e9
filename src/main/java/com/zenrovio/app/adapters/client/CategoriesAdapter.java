/*
 * Shows service categories as rows with a name and a picture loaded through Glide, and forwards
 * row taps to an optional listener. setData replaces the list and redraws all rows; a null list
 * yields no rows.
 */
package com.zenrovio.app.adapters.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.client.CategoriesResponse;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    /**
     * Kept by reference and may be null.
     */
    private List<CategoriesResponse.CategoryItem> items;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoriesResponse.CategoryItem item);
    }

    public CategoriesAdapter(List<CategoriesResponse.CategoryItem> items) {
        this.items = items;
    }

    public void setData(List<CategoriesResponse.CategoryItem> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoriesResponse.CategoryItem item = items.get(position);
        holder.tvCatName.setText(item.name);

        String imgUrl = item.image;
        // A null or empty image skips loading; the row's earlier picture gives way to the placeholder.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // Only relative paths containing uploads/ or images/ get the media host base. A slash
            // is added when the path lacks one, so uploads/a.png and /uploads/a.png both become
            // the base followed by /uploads/a.png. Any other value, such as a full URL or a bare
            // file name, is passed to Glide unchanged.
            if ((imgUrl.contains("uploads/") || imgUrl.contains("images/")) && !imgUrl.startsWith("http")) {
                imgUrl = "https://media-host.example" + (imgUrl.startsWith("/") ? "" : "/") + imgUrl;
            }
            Glide.with(holder.itemView.getContext())
                    .load(imgUrl)
                    .placeholder(R.drawable.ic_category_placeholder)
                    .centerCrop()
                    .into(holder.imgCategory);
        } else {
            // Clearing cancels any load still running for this recycled view, so a late result
            // from the previous row cannot replace the placeholder.
            Glide.with(holder.itemView.getContext()).clear(holder.imgCategory);
            holder.imgCategory.setImageResource(R.drawable.ic_category_placeholder);
        }

        // The item is captured at bind time. With a null listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onCategoryClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the image and name views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView tvCatName;

        ViewHolder(View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imgClientCategory);
            tvCatName   = itemView.findViewById(R.id.tvClientCategoryName);
        }
    }
}
