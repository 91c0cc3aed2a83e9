/*
 * Shows a list of orders as a vertical timeline of cards, one per order, each with service,
 * amount, client, id, date and a client avatar. The owner passes the list in through setOrders,
 * which redraws every row. onBindViewHolder reads each order, fills in fallbacks for missing
 * fields and hides the connector line above the first card and below the last. Taps go back to the
 * listener given at construction, along with the order bound to that row.
 */
package com.zenrovio.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.Order;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setOrders is called. setOrders stores the caller's
     * list reference itself, not a copy.
     */
    private List<Order> orders = new ArrayList<>();
    private final OnTimelineClickListener listener;

    public interface OnTimelineClickListener {
        void onTimelineItemClick(Order order);
    }

    public TimelineAdapter(OnTimelineClickListener listener) {
        this.listener = listener;
    }

    public void setOrders(List<Order> orders) {
        // A null list becomes an empty one, so counting and binding never see null. The full
        // refresh matters because a row's connector lines depend on its position relative to the
        // list's size.
        this.orders = orders != null ? orders : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_timeline, parent, false);
        return new TimelineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder holder, int position) {
        Order order = orders.get(position);

        // Service name
        String svc = order.serviceName != null ? order.serviceName
                   : order.services    != null ? order.services : "Service";
        holder.tvService.setText(svc);

        // Amount
        holder.tvAmount.setText("Rs. " + (int) order.totalAmount);

        // Client name
        holder.tvClient.setText(order.clientName != null ? order.clientName : "Client");

        // Order ID
        holder.tvOrderId.setText("#" + order.id);

        // Date
        String date = order.scheduledDate != null ? order.scheduledDate
                    : order.createdAt    != null ? order.createdAt : "--";
        // The date falls back from scheduledDate to createdAt and then to "--". It is shown after
        // a fixed prefix.
        holder.tvDate.setText("\uD83D\uDCC5 " + date);

        // Client avatar
        if (order.clientImage != null && !order.clientImage.isEmpty()) {
            // A value starting with "http" (which also covers https) is used as-is. Anything else
            // is treated as a path under the media host base and prefixed, so avatars/7.jpg
            // becomes the base followed by avatars/7.jpg.
            String url = order.clientImage.startsWith("http") ? order.clientImage
                       : "https://media-host.example/" + order.clientImage;
            Glide.with(holder.itemView.getContext()).load(url)
                 .placeholder(R.drawable.ic_nav_profile).circleCrop().into(holder.ivClient);
        } else {
            // A recycled holder may still show, or be loading, the previous client's avatar.
            Glide.with(holder.itemView.getContext()).clear(holder.ivClient);
            holder.ivClient.setImageResource(R.drawable.ic_nav_profile);
        }

        // Timeline linkage
        holder.lineTop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // The top line hides on the first row and the bottom line on the last, so a single order
        // shows neither line. With 3 orders, only the middle row shows both.
        holder.lineBottom.setVisibility(position == orders.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // Timeline dot
        holder.dot.setBackgroundResource(R.drawable.circle_green);

        // The lambda captures the order bound now, so after recycling and rebinding a tap reports
        // the row's current data. With a null listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onTimelineItemClick(order);
        });
    }

    @Override
    public int getItemCount() { return orders.size(); }

    /**
     * Looks up each child view once per inflated row, so binding only has to set values.
     */
    static class TimelineViewHolder extends RecyclerView.ViewHolder {
        TextView  tvService, tvAmount, tvClient, tvOrderId, tvDate;
        ImageView ivClient;
        View lineTop, lineBottom, dot;

        TimelineViewHolder(View v) {
            super(v);
            tvService  = v.findViewById(R.id.tv_tl_service);
            tvAmount   = v.findViewById(R.id.tv_tl_amount);
            tvClient   = v.findViewById(R.id.tv_tl_client);
            tvOrderId  = v.findViewById(R.id.tv_tl_order_id);
            tvDate     = v.findViewById(R.id.tv_tl_date);
            ivClient   = v.findViewById(R.id.iv_tl_client);
            lineTop    = v.findViewById(R.id.line_top);
            lineBottom = v.findViewById(R.id.line_bottom);
            dot        = v.findViewById(R.id.dot);
        }
    }
}
