/*
 * Binds a list of service items into compact cards: each row shows name, price, category, an
 * optional rating badge and a struck-through higher price, plus an image loaded with Glide from
 * the item's own path or from ServiceImageHelper. The list is held by reference and swapped by
 * setData, which redraws every row. A row tap goes to the listener set with
 * setOnServiceClickListener, if any.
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
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.ServiceImageHelper;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {

    private List<ServicesResponse.ServiceItem> items;

    /**
     * Swaps in the given list without copying it and redraws all rows, since no diff is taken; a
     * null list shows zero rows.
     */
    public void setData(List<ServicesResponse.ServiceItem> data) {
        this.items = data;
        notifyDataSetChanged();
    }
    private OnServiceClickListener listener;

    public interface OnServiceClickListener {
        void onServiceClick(ServicesResponse.ServiceItem service);
    }

    public ServicesAdapter(List<ServicesResponse.ServiceItem> items) {
        this.items = items;
    }

    public void setOnServiceClickListener(OnServiceClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_service, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServicesResponse.ServiceItem item = items.get(position);
        holder.tvServiceName.setText(item.name);
        holder.tvServicePrice.setText("Rs. " + item.price);
        holder.tvCategoryName.setText(item.category != null ? item.category : "");

        // A rating that is null or not a number leaves ratingVal at 0 and hides the badge; a
        // parsed value above 0 shows the original string, so "4.50" appears as ★4.50.
        float ratingVal = 0;
        try {
            if (item.rating != null) ratingVal = Float.parseFloat(item.rating);
        } catch (Exception e) {}

        if (ratingVal > 0) {
            holder.tvRatingText.setText("★" + item.rating);
            holder.tvRatingText.setVisibility(View.VISIBLE);
        } else {
            holder.tvRatingText.setVisibility(View.GONE);
        }
        // The shown old price is derived, not read: the price times 1.33, cut to an int, so a
        // price of 300 shows Rs. 399 struck through; a zero or negative price hides it.
        if (item.price > 0) {
            int oldPrice = (int) (item.price * 1.33);
            holder.tvOldPrice.setText("Rs. " + oldPrice);
            holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvOldPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvOldPrice.setVisibility(View.GONE);
        }

        // Service image — use real photo from backend, fall back to auto-category image
        String imgUrl = item.image;
        if (imgUrl == null || imgUrl.isEmpty()) {
            // No image — derive one from id, name and category
            imgUrl = ServiceImageHelper
                    .getServiceImageUrl(item.id, item.name, item.category);
        } else if ((imgUrl.contains("uploads/") || imgUrl.contains("images/"))
                && !imgUrl.startsWith("http")) {
            // Relative upload or image paths get the fixed host, adding a slash only when missing,
            // so "uploads/a.jpg" and "/uploads/a.jpg" both end as host/uploads/a.jpg; any other
            // non-empty value is loaded as given.
            imgUrl = "https://services.example" + (imgUrl.startsWith("/") ? "" : "/") + imgUrl;
        }

        // If the helper returns null or empty, the placeholder drawable is set directly instead of
        // starting a load.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Glide.with(holder.itemView.getContext())
                .load(imgUrl)
                .placeholder(R.drawable.ic_service_placeholder)
                .centerCrop()
                .into(holder.imgService);
        } else {
            holder.imgService.setImageResource(R.drawable.ic_service_placeholder);
        }
        // The scale is set on every bind, so recycled rows keep the same 20% enlargement around
        // the view's pivot.
        holder.imgService.setScaleX(1.2f);
        holder.imgService.setScaleY(1.2f);

        // The lambda captures this row's item; rebinding the holder replaces it, and taps before a
        // listener is set do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onServiceClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgService;
        TextView tvServiceName, tvServicePrice, tvCategoryName, tvRatingText, tvOldPrice, tvReviews;

        ViewHolder(View itemView) {
            super(itemView);
            imgService = itemView.findViewById(R.id.imgClientService);
            tvServiceName = itemView.findViewById(R.id.tvClientServiceName);
            tvServicePrice = itemView.findViewById(R.id.tvClientServicePrice);
            tvOldPrice = itemView.findViewById(R.id.tvClientServiceOldPrice);
            tvCategoryName = itemView.findViewById(R.id.tvClientServiceCategory);
            tvRatingText = itemView.findViewById(R.id.tvClientServiceRatingText);
            tvReviews = itemView.findViewById(R.id.tvClientServiceReviews);
        }
    }
}
