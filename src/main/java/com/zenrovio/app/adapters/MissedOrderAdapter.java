/*
 * Renders a list of orders as missed rows, each showing its id, service name, a relative age and a
 * point penalty. setOrders replaces the list and redraws every row. Each bound holder takes its
 * status and penalty text from the order's vendor status, and its age text from createdAt measured
 * against the current clock.
 */
package com.zenrovio.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MissedOrderAdapter extends RecyclerView.Adapter<MissedOrderAdapter.MissedHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setOrders is first called.
     */
    private List<Order> orders = new ArrayList<>();

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MissedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_missed_order, parent, false);
        return new MissedHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MissedHolder holder, int position) {
        holder.bind(orders.get(position));
    }

    @Override
    public int getItemCount() { return orders.size(); }

    static class MissedHolder extends RecyclerView.ViewHolder {
        TextView tvOrderId, tvService, tvTime, tvPoints, tvStatus;

        MissedHolder(@NonNull View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tv_missed_order_id);
            tvService = itemView.findViewById(R.id.tv_missed_service);
            tvTime    = itemView.findViewById(R.id.tv_missed_time);
            tvPoints  = itemView.findViewById(R.id.tv_missed_points);
            tvStatus  = itemView.findViewById(R.id.tv_missed_status);
        }

        /**
         * Every text view is set on each bind, so a reused holder keeps nothing from the order it
         * showed before.
         */
        void bind(Order order) {
            tvOrderId.setText("#" + order.id);
            tvService.setText(order.serviceName != null ? order.serviceName : "Order");
            tvTime.setText(getTimeAgo(order.createdAt));

            // Check if vendor rejected this order
            String vendorStatus = order.vendorStatus != null ? order.vendorStatus.toLowerCase() : "";
            // Lower-casing first makes the match case-insensitive; a null status becomes "" and so
            // falls to the missed branch.
            boolean isRejected = "rejected".equals(vendorStatus);

            if (isRejected) {
                tvStatus.setText("REJECTED");
                tvPoints.setText("-2 pts");
            } else {
                tvStatus.setText("MISSED");
                tvPoints.setText("-1 pt");
            }
        }

        /**
         * Returns the time elapsed since dateStr in whole units, truncated by integer division: 90
         * minutes gives 90/60 = "1h ago", and 3000 minutes gives 50 hours, then 50/24 = "2d ago".
         * A null input gives "", and text not matching the pattern is shown as it stands.
         */
        private String getTimeAgo(String dateStr) {
            if (dateStr == null) return "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(dateStr);
                long diff = System.currentTimeMillis() - date.getTime();
                long mins = diff / (60 * 1000);
                if (mins < 1) return "just now";
                if (mins < 60) return mins + "m ago";
                long hrs = mins / 60;
                if (hrs < 24) return hrs + "h ago";
                return (hrs / 24) + "d ago";
            } catch (ParseException e) {
                return dateStr;
            }
        }
    }
}
