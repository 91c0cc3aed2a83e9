/*
 * Binds order cards whose badge, accent colour and buttons depend on a tab mode held by the
 * adapter: 0 is new orders, 1 is assigned, and any other value is treated as completed. The host
 * passes one listener at construction, and bind wires each card's buttons and the card itself to
 * its methods. The accept, reject and ignore callbacks can only be reached in mode 0; taps on the
 * card, and button taps in other modes, go to onOpen. setTabMode should come before setOrders,
 * because only setOrders triggers a rebind. Order fields that may be null fall back to fixed
 * placeholder text.
 */
package com.zenrovio.app.adapters;

import android.content.res.ColorStateList;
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
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the order card list.
 * Mode-aware status styling and actions.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private List<Order> orders = new ArrayList<>();
    private final OnOrderClickListener listener;
    private int tabMode = 0; // 0=Available, 1=Assigned, 2=Completed

    /**
     * Must be non-null: bind calls these methods directly from its click handlers.
     */
    public interface OnOrderClickListener {
        void onOpen(Order order);
        void onAccept(Order order);
        void onReject(Order order);
        void onIgnore(Order order);
    }

    public OrderAdapter(OnOrderClickListener listener) {
        this.listener = listener;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Stores the mode without notifying, so rows already on screen keep their old styling until
     * they are rebound.
     */
    public void setTabMode(int mode) {
        this.tabMode = mode;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_card, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        // The listener and current tab mode are passed on every bind, so holders keep no reference
        // to the adapter.
        holder.bind(order, listener, tabMode);
    }

    @Override
    public int getItemCount() { return orders.size(); }

    /**
     * Holds view references looked up once in the constructor; bind reuses them for whichever
     * order the row shows.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvServices, tvOrderId, tvAmount, tvStatus, tvClientName, tvAddress, tvDate;
        ImageView ivClientImage, ivCall, ivMap;
        MaterialButton btnAccept, btnReject, btnIgnore;
        View statusAccent;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvServices = itemView.findViewById(R.id.tv_services);
            tvOrderId = itemView.findViewById(R.id.tv_order_id);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvClientName = itemView.findViewById(R.id.tv_client_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDate = itemView.findViewById(R.id.tv_date);
            ivClientImage = itemView.findViewById(R.id.iv_client_image);
            ivCall = itemView.findViewById(R.id.iv_call);
            ivMap = itemView.findViewById(R.id.iv_map);
            btnAccept = itemView.findViewById(R.id.btn_accept);
            btnReject = itemView.findViewById(R.id.btn_reject);
            btnIgnore = itemView.findViewById(R.id.btn_ignore);
            statusAccent = itemView.findViewById(R.id.status_accent_border);
        }

        public void bind(Order order, OnOrderClickListener listener, int tabMode) {
            // Prefers serviceName, then services, then a fixed fallback string.
            String servicesText = order.serviceName != null ? order.serviceName :
                                  (order.services != null ? order.services : "General Service");
            tvServices.setText(servicesText);
            
            tvOrderId.setText("Order #" + order.id);
            // The cast truncates toward zero, so 499.99 shows as "Rs. 499".
            tvAmount.setText("Rs. " + (int) order.totalAmount);
            tvAddress.setText(order.address != null ? order.address : "--");
            tvClientName.setText(order.clientName != null ? order.clientName : "Guest Client");

            tvDate.setText(order.scheduledDate != null ? order.scheduledDate
                    : (order.createdAt != null ? order.createdAt : "--"));

            // An empty clientImage is treated like null and takes the placeholder branch.
            if (order.clientImage != null && !order.clientImage.isEmpty()) {
                // Paths that already begin with "http" (which also covers https) are loaded as
                // given. Any other value is treated as relative and appended to a fixed server
                // base, so "uploads/a.jpg" becomes the base followed by "uploads/a.jpg".
                String imgUrl = order.clientImage.startsWith("http") ? order.clientImage
                        : "https://app-backend.example/" + order.clientImage;
                Glide.with(itemView.getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.ic_nav_profile)
                        .circleCrop()
                        .into(ivClientImage);
            } else {
                // A recycled holder may still show, or be loading, the previous client's image.
                Glide.with(itemView.getContext()).clear(ivClientImage);
                ivClientImage.setImageResource(R.drawable.ic_nav_profile);
            }

            // Get vendor/booking status for labels and awaiting-approval detection
            String vendorStatus = order.vendorStatus != null ? order.vendorStatus.toLowerCase() : "";
            // bookingStatus prefers the bookingStatus field and falls back to status; when both
            // are null it stays "", which never equals "completed". A card awaits approval when
            // the vendor side reports completed or completed_pending_review while the booking side
            // is not completed. For example, vendor "completed" with booking "in_progress" gives
            // the awaiting badge in modes 1 and 2.
            String bookingStatus = "";
            if (order.bookingStatus != null) {
                bookingStatus = order.bookingStatus.toLowerCase();
            } else if (order.status != null) {
                bookingStatus = order.status.toLowerCase();
            }

            // Detect awaiting client approval state
            boolean isPendingApproval = (vendorStatus.equals("completed") || vendorStatus.equals("completed_pending_review"))
                                     && !bookingStatus.equals("completed");
            boolean isApproved = bookingStatus.equals("completed");

            // --- Mode-Specific Logic ---
            if (tabMode == 0) {
                // AVAILABLE (New Orders) - NEW badge, Accept/Reject/Ignore
                updateStatusStyle("New", 0xFFFF3B30);
                // Each branch sets the visibility of all three buttons, because a holder bound in
                // one mode can be reused for a card in another.
                btnAccept.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                btnIgnore.setVisibility(View.VISIBLE);
                
                // Text, text colour and tint are set again here because modes 1 and 2 give these
                // same buttons a different look.
                btnAccept.setText("Accept Order");
                btnAccept.setTextColor(0xFFFFFFFF);
                btnAccept.setBackgroundTintList(ColorStateList.valueOf(0xFF007AFF));
                btnReject.setText("Reject");
                btnReject.setTextColor(0xFFFFFFFF);
                btnIgnore.setText("Ignore");

                // The lambdas capture this bind's order, so a tap reports the card currently
                // displayed; rebinding replaces them.
                btnAccept.setOnClickListener(v -> listener.onAccept(order));
                btnReject.setOnClickListener(v -> listener.onReject(order));
                btnIgnore.setOnClickListener(v -> listener.onIgnore(order));
            } else if (tabMode == 1) {
                // ASSIGNED (In Progress)
                if (isPendingApproval) {
                    // Status badge: amber "Awaiting Approval"
                    updateStatusStyle("⏳ Awaiting Approval", 0xFFFF9500);
                    // Primary: Chat
                    btnAccept.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                    btnIgnore.setVisibility(View.GONE);
                    // In the awaiting state the primary button reads "Chat" and the secondary
                    // "Options", but both still call onOpen.
                    btnAccept.setText("Chat");
                    btnAccept.setTextColor(0xFF007AFF);
                    btnAccept.setBackgroundTintList(ColorStateList.valueOf(0xFFE0F2FE));
                    // Secondary: options
                    btnReject.setText("Options");
                    btnReject.setTextColor(0xFF1C1C1E);
                    btnReject.setStrokeColorResource(android.R.color.darker_gray);
                } else {
                    // Normal assigned/arrived/in-progress
                    String assignedLabel = "Assigned";
                    // Vendor statuses "arrived" and "in_progress" get their own labels; any other
                    // value, including "", keeps "Assigned".
                    if (vendorStatus.equals("arrived")) assignedLabel = "Arrived";
                    else if (vendorStatus.equals("in_progress")) assignedLabel = "Working";
                    updateStatusStyle(assignedLabel, 0xFF007AFF);

                    btnAccept.setVisibility(View.VISIBLE); // Primary Action: View Progress
                    btnReject.setVisibility(View.VISIBLE); // Secondary Action: Chat
                    btnIgnore.setVisibility(View.GONE);

                    btnAccept.setText("View Progress →");
                    btnAccept.setTextColor(0xFFFFFFFF);
                    btnAccept.setBackgroundTintList(ColorStateList.valueOf(0xFF007AFF));
                    
                    btnReject.setText("Chat");
                    btnReject.setTextColor(0xFF007AFF);
                    btnReject.setStrokeColorResource(android.R.color.darker_gray);
                }

                // Both buttons open the order
                btnAccept.setOnClickListener(v -> listener.onOpen(order));
                btnReject.setOnClickListener(v -> listener.onOpen(order));
            } else {
                // COMPLETED
                if (isPendingApproval) {
                    // Any mode other than 0 and 1 shows the awaiting badge under the same rule as
                    // mode 1, and otherwise a completed badge.
                    updateStatusStyle("⏳ Awaiting Approval", 0xFFFF9500);
                } else {
                    updateStatusStyle("✅ Completed", 0xFF34C759); // Green check
                }
                btnAccept.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                // Hidden outside mode 0, so only new orders can reach onIgnore.
                btnIgnore.setVisibility(View.GONE);
                
                btnAccept.setText("📸 View Photos");
                btnAccept.setTextColor(0xFFFFFFFF);
                btnAccept.setBackgroundTintList(ColorStateList.valueOf(0xFF007AFF));
                
                btnReject.setText("Details");
                btnReject.setTextColor(0xFF1C1C1E);
                btnReject.setStrokeColorResource(android.R.color.darker_gray);

                // Both buttons open the order details
                btnAccept.setOnClickListener(v -> listener.onOpen(order));
                btnReject.setOnClickListener(v -> listener.onOpen(order));
            }

            // Call button hidden for new orders or when no phone is known
            ivCall.setVisibility((tabMode == 0 || order.clientPhone == null) ? View.GONE : View.VISIBLE);

            // Item Click (Main Details - Always Open)
            itemView.setOnClickListener(v -> listener.onOpen(order));
        }
        
        /**
         * Drives the badge text, badge colour, a faint badge background and the card's accent
         * strip from one colour, so all status visuals stay in step. The background keeps the
         * colour's RGB bits and replaces its alpha byte with 0x1A (26 of 255), so 0xFF007AFF
         * becomes 0x1A007AFF.
         */
        private void updateStatusStyle(String text, int color) {
            tvStatus.setText(text);
            tvStatus.setTextColor(color);
            // Semi-transparent background for badge
            tvStatus.setBackgroundColor((color & 0x00FFFFFF) | 0x1A000000); // 10% alpha
            // Update accent border color
            statusAccent.setBackgroundColor(color);
        }
    }
}
