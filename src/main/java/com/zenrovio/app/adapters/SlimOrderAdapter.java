/*
 * Renders new orders as compact cards showing service, address, date, price, client, rating and
 * distance, with Accept and Reject buttons. A button tap disables that button and shows "..."
 * before handing the order to the listener. The button stays that way until the row is bound
 * again, which setOrders triggers for every row. Tapping elsewhere on the card reports the order
 * as clicked. Several views are null-checked, so layouts without them still bind.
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
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact/Slim Order Adapter.
 * Shows service name, address, created date, price, client, rating and distance.
 * Two action buttons: Accept and Reject.
 */
public class SlimOrderAdapter extends RecyclerView.Adapter<SlimOrderAdapter.SlimHolder> {

    private List<Order> orders = new ArrayList<>();
    private final OnOrderActionListener listener;

    public interface OnOrderActionListener {
        void onOrderAccepted(Order order);
        void onOrderRejected(Order order);
        void onOrderClicked(Order order);
    }

    /**
     * Must be non-null: every tap handler calls it without a check.
     */
    public SlimOrderAdapter(OnOrderActionListener listener) {
        this.listener = listener;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SlimHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_slim, parent, false);
        return new SlimHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SlimHolder holder, int position) {
        Order order = orders.get(position);
        holder.bind(order, listener);
    }

    @Override
    public int getItemCount() { return orders.size(); }

    static class SlimHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName, tvAddress, tvDate, tvPrice, tvDistance;
        TextView tvClientName, tvRating;
        MaterialButton btnAccept, btnReject;

        public SlimHolder(@NonNull View itemView) {
            super(itemView);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvAddress     = itemView.findViewById(R.id.tv_address);
            tvDate        = itemView.findViewById(R.id.tv_date);
            tvPrice       = itemView.findViewById(R.id.tv_price);
            tvDistance    = itemView.findViewById(R.id.tv_distance);
            tvClientName  = itemView.findViewById(R.id.tv_client_name);
            tvRating      = itemView.findViewById(R.id.tv_rating);
            btnAccept     = itemView.findViewById(R.id.btn_accept_order);
            btnReject     = itemView.findViewById(R.id.btn_reject_order);
        }

        /**
         * Every text and both buttons are reset on each call, so nothing carries over from a card
         * the holder showed before.
         */
        public void bind(Order order, OnOrderActionListener listener) {
            // Service name
            tvServiceName.setText(order.serviceName != null ? order.serviceName : "Service");
            
            // Full Address
            tvAddress.setText(order.address != null ? order.address : "Address");
            
            // Order date
            tvDate.setText(order.createdAt != null ? order.createdAt : "");
            
            // Price
            tvPrice.setText("Rs. " + (int) order.totalAmount);

            // Client / Rating
            if (tvClientName != null) tvClientName.setText(order.clientName != null ? order.clientName : "Client");
            if (tvRating != null) tvRating.setText("\u2b50 4.8"); // Fixed rating value

            // Distance
            if (order.distance > 0) {
                // Only a positive distance shows the view; zero and negative values hide it, and
                // visibility is set both ways because holders are reused.
                tvDistance.setVisibility(View.VISIBLE);
                // Rounds to one decimal using the default locale's separator, so 3.14159 shows as
                // "3.1 km".
                tvDistance.setText(String.format("%.1f km", order.distance));
            } else {
                tvDistance.setVisibility(View.GONE);
            }

            // Accept button
            if (btnAccept != null) {
                // A recycled holder may keep a tapped row's disabled "..." state, so it is reset.
                btnAccept.setEnabled(true);
                // In the tap handler, disabling the button first blocks a second tap from sending
                // the same order twice while the listener works.
                btnAccept.setText("Accept");
                btnAccept.setOnClickListener(v -> {
                    btnAccept.setEnabled(false);
                    btnAccept.setText("...");
                    // The listener receives the order captured at bind; restoring the button is
                    // left to the next bind.
                    listener.onOrderAccepted(order);
                });
            }

            // Reject button
            if (btnReject != null) {
                // Reset for the same reason as Accept. Each tap disables only its own button, so
                // Accept stays enabled after a Reject tap and vice versa.
                btnReject.setEnabled(true);
                btnReject.setText("Reject");
                btnReject.setOnClickListener(v -> {
                    btnReject.setEnabled(false);
                    btnReject.setText("...");
                    listener.onOrderRejected(order);
                });
            }

            // Card click — open details
            itemView.setOnClickListener(v -> listener.onOrderClicked(order));
        }
    }
}
