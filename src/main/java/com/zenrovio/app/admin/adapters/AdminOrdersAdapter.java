/*
 * Renders the admin order list and chooses, for each order, between a vendor-assigned layout and
 * an unassigned layout that has an assign button and a pending timer. Each row shows a status chip
 * whose label and colour come from the order status, plus client, schedule and amount details. Its
 * buttons either pass the order to OnOrderActionListener or start dial, web-link and
 * contact-insert intents with the vendor's phone. Tapping the row opens
 * NativeOrderDetailsActivity. Rows are recycled, so each view whose visibility changes is set
 * explicitly in every branch.
 */
package com.zenrovio.app.admin.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.NativeOrderDetailsActivity;
import com.zenrovio.app.models.Order;
import com.google.android.material.chip.Chip;

import java.util.List;

public class AdminOrdersAdapter extends RecyclerView.Adapter<AdminOrdersAdapter.OrderViewHolder> {

    /**
     * updateData replaces this list wholesale. Null is allowed and counts as zero rows.
     */
    private List<Order> orderList;
    private OnOrderActionListener listener;

    /**
     * Actions the hosting screen handles. The adapter only forwards the tapped order and does no
     * work itself.
     */
    public interface OnOrderActionListener {
        void onAssignClicked(Order order);
        void onStatusClicked(Order order);
        void onEditClicked(Order order);
        void onViewPhotosClicked(Order order);
        void onReloadClicked(Order order);
    }

    public AdminOrdersAdapter(List<Order> orderList, OnOrderActionListener listener) {
        this.orderList = orderList;
        this.listener = listener;
    }

    public void updateData(List<Order> newOrders) {
        this.orderList = newOrders;
        // The new list is not diffed against the old one, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin_order, parent, false);
        return new OrderViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        Order order = orderList.get(position);

        // 1. Status/Reference
        holder.tvOrderReference.setText(order.bookingReference != null ? order.bookingReference : "#ORD-" + order.id);
        
        // A null status is shown as UNKNOWN.
        String displayStatus = order.status != null ? order.status : "unknown";
        // A pending order with no vendor (assignedVendorId 0) is labelled unassigned. Status
        // "Pending" with vendor 0 shows UNASSIGNED, while pending with vendor 5 shows PENDING.
        if ("pending".equalsIgnoreCase(displayStatus) && order.assignedVendorId == 0) {
            displayStatus = "unassigned";
        }
        holder.chipOrderStatus.setText(displayStatus.toUpperCase());

        // The colour checks test the raw status without regard to case, in this order: missed,
        // then pending or unassigned, completed, cancelled, and assigned or in_progress. Anything
        // else, including null, gets the last default colour.
        if ("missed".equalsIgnoreCase(order.status)) {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFFF44336));
        } else if ("pending".equalsIgnoreCase(order.status) || "unassigned".equalsIgnoreCase(displayStatus)) {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFFFF9800));
        } else if ("completed".equalsIgnoreCase(order.status)) {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFF4CAF50));
        } else if ("cancelled".equalsIgnoreCase(order.status)) {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFFE57373));
        } else if ("assigned".equalsIgnoreCase(order.status) || "in_progress".equalsIgnoreCase(order.status)) {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFF9C27B0));
        } else {
            holder.chipOrderStatus.setChipBackgroundColor(ColorStateList.valueOf(0xFF2196F3));
        }

        // 2. Basic Info
        holder.tvClientName.setText(order.clientName != null ? order.clientName : "N/A");
        // The phone is appended after the name only when present, giving "name • phone". Otherwise
        // the name or N/A stays alone.
        if (order.clientPhone != null && !order.clientPhone.isEmpty()) {
            holder.tvClientName.setText(holder.tvClientName.getText() + " • " + order.clientPhone);
        }
        holder.tvServiceDate.setText("Date: " + order.scheduledDate + " " + order.scheduledTime);
        // services is used when present, and serviceName is the fallback.
        holder.tvServices.setText("Services: " + (order.services != null ? order.services : order.serviceName));
        // The cast drops the fraction without rounding, so 499.99 shows as "Rs 499".
        holder.tvTotalAmount.setText("Rs " + (int) order.totalAmount);

        // 3. Assignment Info Switch
        if (order.assignedVendorId > 0 && order.vendorName != null && !order.vendorName.isEmpty()) {
            // Vendor Assigned Mode
            holder.layoutVendorInfo.setVisibility(View.VISIBLE);
            // This branch needs both a positive vendor id and a non-empty vendor name; an id
            // without a name goes to the unassigned branch. The unassigned views are hidden here
            // because a recycled row may have shown them.
            holder.layoutUnassigned.setVisibility(View.GONE);
            holder.btnAssign.setVisibility(View.GONE);
            holder.tvTimePending.setVisibility(View.GONE);
            
            holder.tvVendorName.setText(order.vendorName);
            
            // A missing vendor status is treated as assigned.
            String vStatus = order.vendorStatus != null ? order.vendorStatus : "assigned";
            // Capitalises the first letter and turns underscores into spaces, so in_progress
            // becomes "In progress" and on_the_way becomes "On the way".
            holder.tvVendorStatus.setText("Status: " + vStatus.substring(0, 1).toUpperCase() + vStatus.substring(1).replace("_", " "));
            
            if ("arrived".equalsIgnoreCase(vStatus)) {
                holder.tvVendorStatus.setTextColor(0xFF2196F3);
            } else if (vStatus.contains("work") || "in_progress".equalsIgnoreCase(vStatus)) {
                holder.tvVendorStatus.setTextColor(0xFFFF9800);
            } else if ("completed".equalsIgnoreCase(vStatus)) {
                holder.tvVendorStatus.setTextColor(0xFF4CAF50);
            } else {
                holder.tvVendorStatus.setTextColor(0xFF9C27B0);
            }

            // Show View Photos Action if working/arrived/completed
            if ("arrived".equalsIgnoreCase(vStatus) || vStatus.contains("work") || "in_progress".equalsIgnoreCase(vStatus) || "completed".equalsIgnoreCase(vStatus)) {
                // Photos are offered once the vendor has arrived, is working, is in progress or
                // has completed, using the same matching as the colours above.
                if (holder.btnViewPhotos != null) {
                    holder.btnViewPhotos.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.btnViewPhotos != null) {
                    holder.btnViewPhotos.setVisibility(View.GONE);
                }
            }
        } else {
            // Unassigned Mode
            holder.layoutVendorInfo.setVisibility(View.GONE);
            // The photos button is always hidden when no vendor is shown.
            if (holder.btnViewPhotos != null) holder.btnViewPhotos.setVisibility(View.GONE);
            // Completed or cancelled orders without a vendor get no assign controls. Every other
            // status, including null, shows them.
            if (!("completed".equalsIgnoreCase(order.status) || "cancelled".equalsIgnoreCase(order.status))) {
                holder.layoutUnassigned.setVisibility(View.VISIBLE);
                holder.btnAssign.setVisibility(View.VISIBLE);
                
                if (order.minutesPending > 0) {
                    holder.tvTimePending.setVisibility(View.VISIBLE);
                    // Splits minutes into hours and remainder. 135 gives "2h 15m", 45 gives just
                    // "45m", and 60 gives "1h 0m".
                    int hours = order.minutesPending / 60;
                    int mins = order.minutesPending % 60;
                    String timeStr = hours > 0 ? hours + "h " + mins + "m" : mins + "m";
                    holder.tvTimePending.setText("Pending for " + timeStr);
                    
                    // Only more than an hour switches to the stronger warning colour, so exactly
                    // 60 minutes keeps the milder one.
                    if (order.minutesPending > 60) {
                        holder.tvTimePending.setTextColor(0xFFF44336);
                    } else {
                        holder.tvTimePending.setTextColor(0xFFFF9800);
                    }
                } else {
                    // A pending time of zero or less hides the timer.
                    holder.tvTimePending.setVisibility(View.GONE);
                }
            } else {
                holder.layoutUnassigned.setVisibility(View.GONE);
                holder.btnAssign.setVisibility(View.GONE);
                holder.tvTimePending.setVisibility(View.GONE);
            }
        }

        // 4. Reload Button for Missed Orders
        if ("missed".equalsIgnoreCase(order.status)) {
            // Reload is offered only for missed orders, and this pairs with onReloadClicked.
            if (holder.btnReload != null) holder.btnReload.setVisibility(View.VISIBLE);
        } else {
            if (holder.btnReload != null) holder.btnReload.setVisibility(View.GONE);
        }

        // 5. Click Action Handlers
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), NativeOrderDetailsActivity.class);
            // The whole row opens the details screen and passes the order id under booking_id.
            intent.putExtra("booking_id", order.id);
            v.getContext().startActivity(intent);
        });

        // Each action view may be missing from the layout, so null checks guard the listener
        // setup. The listener itself may also be null, which turns the taps into no-ops.
        if (holder.btnAssign != null) {
            holder.btnAssign.setOnClickListener(v -> {
                if (listener != null) listener.onAssignClicked(order);
            });
        }

        if (holder.btnUpdateStatus != null) {
            holder.btnUpdateStatus.setOnClickListener(v -> {
                if (listener != null) listener.onStatusClicked(order);
            });
        }

        if (holder.btnEdit != null) {
            holder.btnEdit.setOnClickListener(v -> {
                if (listener != null) listener.onEditClicked(order);
            });
        }

        if (holder.btnViewPhotos != null) {
            holder.btnViewPhotos.setOnClickListener(v -> {
                if (listener != null) listener.onViewPhotosClicked(order);
            });
        }

        if (holder.btnReload != null) {
            holder.btnReload.setOnClickListener(v -> {
                if (listener != null) listener.onReloadClicked(order);
            });
        }

        // 6. Contact Vendor Actions
        if (holder.btnVendorCall != null) {
            holder.btnVendorCall.setOnClickListener(v -> {
                // The phone is checked when tapped, not when bound. A row without a number still
                // shows the button but answers with a toast.
                if (order.vendorPhone != null && !order.vendorPhone.isEmpty()) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + order.vendorPhone));
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "No phone number available", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (holder.btnVendorWhatsApp != null) {
            holder.btnVendorWhatsApp.setOnClickListener(v -> {
                if (order.vendorPhone != null && !order.vendorPhone.isEmpty()) {
                    // Strips every non-digit so the number fits the wa.me path. For example, "+1
                    // (555) 010-2030" becomes 15550102030.
                    String cleanPhone = order.vendorPhone.replaceAll("[^0-9]", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://wa.me/" + cleanPhone));
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "No phone number available", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (holder.btnVendorAddContact != null) {
            holder.btnVendorAddContact.setOnClickListener(v -> {
                if (order.vendorPhone != null && !order.vendorPhone.isEmpty()) {
                    // Opens the system contact editor prefilled with the vendor name, the services
                    // text as company and the phone.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, order.vendorName);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.COMPANY, order.services);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, order.vendorPhone);
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "No phone number available", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return orderList == null ? 0 : orderList.size();
    }

    /**
     * The action views are held as plain View, so any widget type in the layout works. They are
     * null when the layout lacks them, which the bind code checks for.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderReference, tvClientName, tvServiceDate, tvServices, tvTotalAmount;
        TextView tvVendorName, tvVendorStatus, tvTimePending;
        Chip chipOrderStatus;
        LinearLayout layoutVendorInfo, layoutUnassigned;
        View btnAssign, btnUpdateStatus, btnEdit, btnViewPhotos, btnReload;
        View btnVendorCall, btnVendorWhatsApp, btnVendorAddContact;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvOrderReference = itemView.findViewById(R.id.tvOrderReference);
            chipOrderStatus = itemView.findViewById(R.id.chipOrderStatus);
            tvClientName = itemView.findViewById(R.id.tvClientName);
            tvServiceDate = itemView.findViewById(R.id.tvServiceDate);
            tvServices = itemView.findViewById(R.id.tvServices);
            tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
            tvTimePending = itemView.findViewById(R.id.tvTimePending);

            layoutVendorInfo = itemView.findViewById(R.id.layoutVendorInfo);
            layoutUnassigned = itemView.findViewById(R.id.layoutUnassigned);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvVendorStatus = itemView.findViewById(R.id.tvVendorStatus);

            btnAssign = itemView.findViewById(R.id.btnAssign);
            btnUpdateStatus = itemView.findViewById(R.id.btnUpdateStatus);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnViewPhotos = itemView.findViewById(R.id.btnViewPhotos);
            btnReload = itemView.findViewById(R.id.btnReload);

            btnVendorCall = itemView.findViewById(R.id.btnVendorCall);
            btnVendorWhatsApp = itemView.findViewById(R.id.btnVendorWhatsApp);
            btnVendorAddContact = itemView.findViewById(R.id.btnVendorAddContact);
        }
    }
}
