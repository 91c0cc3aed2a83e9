/*
 * Shows a list of coupons with code, description and expiry, and copies a coupon's code to the
 * system clipboard when its copy button is tapped. A null list shows as empty, and updateData
 * swaps in a new list and redraws every row.
 */
package com.zenrovio.app.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.client.CouponItem;

import java.util.List;

public class ClientCouponsAdapter extends RecyclerView.Adapter<ClientCouponsAdapter.ViewHolder> {

    private List<CouponItem> couponList;

    public ClientCouponsAdapter(List<CouponItem> couponList) {
        this.couponList = couponList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponItem item = couponList.get(position);

        holder.tvCouponCode.setText(item.code);
        holder.tvCouponDesc.setText(item.description);
        // expiryDate is shown exactly as received after the fixed prefix, with no date formatting.
        holder.tvCouponExpiry.setText("Valid till: " + item.expiryDate);

        // The listener captures this bind's item, so the code copied is the one shown on this row.
        holder.btnCopyCoupon.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // "Coupon Code" is only the clip's label; the pasted content is item.code alone.
            ClipData clip = ClipData.newPlainText("Coupon Code", item.code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(v.getContext(), "Coupon copied!", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return couponList == null ? 0 : couponList.size();
    }

    /**
     * Replaces the reference without copying it and refreshes every row.
     */
    public void updateData(List<CouponItem> newList) {
        this.couponList = newList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCouponCode, tvCouponDesc, tvCouponExpiry;
        View btnCopyCoupon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCouponCode = itemView.findViewById(R.id.tvCouponCode);
            tvCouponDesc = itemView.findViewById(R.id.tvCouponDesc);
            tvCouponExpiry = itemView.findViewById(R.id.tvCouponExpiry);
            btnCopyCoupon = itemView.findViewById(R.id.btnCopyCoupon);
        }
    }
}
