/*
 * Lists a client's bookings as cards showing service, date and time, amount, address, assigned
 * provider, a status label and a four-step progress track. The status string sets the colour of
 * the label and side bar and decides how many track steps and lines are lit. It also decides
 * whether the row offers active actions or a book-again button. Row taps, quick track, quick chat,
 * book again and the action menu all go to a listener that can be set at any time; until one is
 * set, these taps do nothing. The data list may be null and is replaced as a whole through
 * setData.
 */
package com.zenrovio.app.adapters.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.client.BookingsResponse;

import java.util.List;

public class BookingsAdapter extends RecyclerView.Adapter<BookingsAdapter.ViewHolder> {

    /**
     * May be null, in which case no rows are shown. The adapter keeps the caller's list reference
     * rather than a copy.
     */
    private List<BookingsResponse.BookingItem> items;
    /**
     * Set after construction. Each click handler reads it at tap time, so a listener set later
     * also serves rows already on screen.
     */
    private OnBookingClickListener listener;

    public interface OnBookingClickListener {
        void onBookingClick(BookingsResponse.BookingItem item);
        void onChatClick(BookingsResponse.BookingItem item);
        void onTrackClick(BookingsResponse.BookingItem item);
        void onBookAgainClick(BookingsResponse.BookingItem item);
        void onActionMenuClick(BookingsResponse.BookingItem item);
    }

    public BookingsAdapter(List<BookingsResponse.BookingItem> items) {
        this.items = items;
    }

    public void setData(List<BookingsResponse.BookingItem> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    public void setOnBookingClickListener(OnBookingClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_booking, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingsResponse.BookingItem item = items.get(position);

        holder.tvBookingService.setText(item.serviceName != null ? item.serviceName : "—");
        // Date and time are joined with two spaces. A missing date leaves the time with its two
        // leading spaces, and a missing time leaves just the date or an empty line.
        holder.tvBookingDate.setText(
                (item.bookingDate != null ? item.bookingDate : "")
                + (item.bookingTime != null ? "  " + item.bookingTime : ""));
        // A null total shows as "Rs. 0".
        holder.tvBookingAmount.setText("Rs. " + (item.totalAmount != null ? item.totalAmount : "0"));

        // These optional views are checked for null so the same code can bind a layout that lacks
        // them.
        if (holder.tvBookingAddress != null) {
            holder.tvBookingAddress.setText(item.address != null ? item.address : "—");
        }

        if (holder.tvBookingVendor != null) {
            holder.tvBookingVendor.setText(item.vendorName != null && !item.vendorName.isEmpty() ? item.vendorName : "Unassigned");
        }

        if (holder.tvBookingVendorPhone != null) {
            // A vendor counts as assigned only when the name is non-null and non-empty, matching
            // the "Unassigned" check above.
            if (item.vendorName != null && !item.vendorName.isEmpty()) {
                holder.tvBookingVendorPhone.setText("Fixer Partner");
                holder.btnCallVendor.setVisibility(View.VISIBLE);
                holder.btnCallVendor.setOnClickListener(v -> {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:5550100"));
                    v.getContext().startActivity(intent);
                });
            } else {
                holder.tvBookingVendorPhone.setText("Waiting for assignment");
                holder.btnCallVendor.setVisibility(View.GONE);
            }
        }

        // Status label and timeline
        String status = item.status != null ? item.status.toLowerCase() : "pending";
        holder.tvBookingStatus.setText(status.replace("_", " ").toUpperCase());
        
        int activeBlue = android.graphics.Color.parseColor("#3B82F6");
        int greenSuccess = android.graphics.Color.parseColor("#10B981");
        int grayNeutral = android.graphics.Color.parseColor("#E5E7EB");
        int statusColor;
        
        // Default clear
        holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(grayNeutral));
        holder.tlStep2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(grayNeutral));
        holder.tlStep3.setBackgroundTintList(android.content.res.ColorStateList.valueOf(grayNeutral));
        holder.tlStep4.setBackgroundTintList(android.content.res.ColorStateList.valueOf(grayNeutral));
        holder.tlLine1.setBackgroundColor(grayNeutral);
        holder.tlLine2.setBackgroundColor(grayNeutral);
        holder.tlLine3.setBackgroundColor(grayNeutral);
        
        switch (status) {
            case "confirmed":
                statusColor = android.graphics.Color.parseColor("#8B5CF6"); // Purple for confirmed
                holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(activeBlue));
                holder.tlLine1.setBackgroundColor(greenSuccess);
                break;
            case "assigned":
            case "in_progress":
                statusColor = activeBlue;
                holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep3.setBackgroundTintList(android.content.res.ColorStateList.valueOf(activeBlue));
                holder.tlLine1.setBackgroundColor(greenSuccess);
                holder.tlLine2.setBackgroundColor(greenSuccess);
                break;
            case "completed":
                statusColor = greenSuccess;
                holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep2.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep3.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlStep4.setBackgroundTintList(android.content.res.ColorStateList.valueOf(greenSuccess));
                holder.tlLine1.setBackgroundColor(greenSuccess);
                holder.tlLine2.setBackgroundColor(greenSuccess);
                holder.tlLine3.setBackgroundColor(greenSuccess);
                break;
            // A cancelled booking tints only the first step, leaving the rest grey.
            case "cancelled":
                statusColor = android.graphics.Color.parseColor("#EF4444");
                holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#EF4444")));
                break;
            // Pending, the null fallback and any unlisted status all land here, with only the
            // first step marked as current.
            default:
                statusColor = android.graphics.Color.parseColor("#F59E0B");
                holder.tlStep1.setBackgroundTintList(android.content.res.ColorStateList.valueOf(activeBlue));
                break;
        }
        holder.tvBookingStatus.setTextColor(statusColor);
        if (holder.bookingStatusBar != null) {
            holder.bookingStatusBar.setBackgroundColor(statusColor);
        }
        
        // Finished bookings, completed or cancelled, swap the active actions for a book-again
        // button. Every other status shows the active actions.
        if (status.equals("completed") || status.equals("cancelled")) {
            holder.layoutActiveActions.setVisibility(View.GONE);
            holder.btnBookAgain.setVisibility(View.VISIBLE);
        } else {
            holder.layoutActiveActions.setVisibility(View.VISIBLE);
            holder.btnBookAgain.setVisibility(View.GONE);
        }

        if (holder.btnBookingActionMenu != null) {
            holder.btnBookingActionMenu.setOnClickListener(v -> {
                if (listener != null) listener.onActionMenuClick(item);
            });
        }

        if (holder.btnBookAgain != null) {
            holder.btnBookAgain.setOnClickListener(v -> {
                if (listener != null) listener.onBookAgainClick(item);
            });
        }

        if (holder.btnQuickTrack != null) {
            holder.btnQuickTrack.setOnClickListener(v -> {
                if (listener != null) listener.onTrackClick(item);
            });
        }

        if (holder.btnQuickChat != null) {
            holder.btnQuickChat.setOnClickListener(v -> {
                if (listener != null) listener.onChatClick(item);
            });
        }

        // Each handler captures the item bound now, so a tap after rebinding reports the row's
        // current booking.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onBookingClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Finds every child view once per inflated row. A view missing from the layout comes back
     * null, and the bind code checks several of these for null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBookingService, tvBookingDate, tvBookingAmount, tvBookingStatus;
        TextView tvBookingAddress, tvBookingVendor, tvBookingVendorPhone;
        android.view.View bookingStatusBar;
        android.widget.ImageButton btnCallVendor, btnBookingActionMenu;
        View tlStep1, tlStep2, tlStep3, tlStep4, tlLine1, tlLine2, tlLine3;
        View actionDivider, layoutActiveActions;
        Button btnQuickTrack, btnQuickChat, btnBookAgain;

        ViewHolder(View itemView) {
            super(itemView);
            tvBookingService = itemView.findViewById(R.id.tvClientBookingService);
            tvBookingDate    = itemView.findViewById(R.id.tvClientBookingDate);
            tvBookingAmount  = itemView.findViewById(R.id.tvClientBookingAmount);
            tvBookingStatus  = itemView.findViewById(R.id.tvClientBookingStatus);
            tvBookingAddress = itemView.findViewById(R.id.tvClientBookingAddress);
            tvBookingVendor  = itemView.findViewById(R.id.tvClientBookingVendor);
            tvBookingVendorPhone = itemView.findViewById(R.id.tvClientBookingVendorPhone);
            bookingStatusBar = itemView.findViewById(R.id.bookingStatusBar);
            btnCallVendor    = itemView.findViewById(R.id.btnCallVendor);
            btnBookingActionMenu = itemView.findViewById(R.id.btnBookingActionMenu);
            tlStep1 = itemView.findViewById(R.id.tlStep1);
            tlStep2 = itemView.findViewById(R.id.tlStep2);
            tlStep3 = itemView.findViewById(R.id.tlStep3);
            tlStep4 = itemView.findViewById(R.id.tlStep4);
            tlLine1 = itemView.findViewById(R.id.tlLine1);
            tlLine2 = itemView.findViewById(R.id.tlLine2);
            tlLine3 = itemView.findViewById(R.id.tlLine3);
            actionDivider = itemView.findViewById(R.id.actionDivider);
            layoutActiveActions = itemView.findViewById(R.id.layoutActiveActions);
            btnQuickTrack = itemView.findViewById(R.id.btnQuickTrack);
            btnQuickChat = itemView.findViewById(R.id.btnQuickChat);
            btnBookAgain = itemView.findViewById(R.id.btnBookAgain);
        }
    }
}
