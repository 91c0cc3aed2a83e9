/*
 * Shows vendor verification requests for an admin. Each row has vendor details, the application
 * date, an optional primary service and a picture, plus approve, reject, view-documents and
 * services buttons that pass the bound record to the listener. Contact buttons, when the row
 * layout has them, act directly by starting platform intents for dialing, a web chat link and a
 * new contact form. The list is swapped as a whole through updateData, and every bind resets all
 * views and handlers because rows are recycled.
 */
package com.zenrovio.app.admin.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.Verification;

import java.util.List;

public class AdminVerificationsAdapter extends RecyclerView.Adapter<AdminVerificationsAdapter.ViewHolder> {

    private List<Verification> verificationList;
    private OnVerificationActionListener listener;

    public interface OnVerificationActionListener {
        void onApproveClicked(Verification verification);
        void onRejectClicked(Verification verification);
        void onViewDocumentsClicked(Verification verification);
        void onServicesClicked(Verification verification);
    }

    public AdminVerificationsAdapter(List<Verification> verificationList, OnVerificationActionListener listener) {
        this.verificationList = verificationList;
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference; null is accepted, and getItemCount then reports zero.
     */
    public void updateData(List<Verification> newData) {
        this.verificationList = newData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_verification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Verification v = verificationList.get(position);

        // Missing vendor fields get fixed labels, so no row keeps text from a previous binding.
        holder.tvVendorName.setText(v.vendorName != null ? v.vendorName : "Unknown Vendor");
        holder.tvPhone.setText(v.vendorPhone != null ? v.vendorPhone : "No phone provided");
        holder.tvEmail.setText(v.vendorEmail != null ? v.vendorEmail : "No email provided");
        
        // Show only the date part of the upload timestamp
        if (v.uploadedAt != null) {
            try {
                // Keeps the text before the first space, so a value with a date and then a time
                // shows just the date, and one with no space shows whole; text made only of spaces
                // splits to an empty array, indexing throws, and the catch shows the raw value.
                String dateStr = v.uploadedAt.split(" ")[0];
                holder.tvDate.setText("Applied on: " + dateStr);
            } catch (Exception e) {
                holder.tvDate.setText("Applied on: " + v.uploadedAt);
            }
        } else {
            holder.tvDate.setText("Applied recently");
        }

        // Primary service label is optional in the layout
        if (holder.tvPrimaryService != null) {
            if (v.primaryService != null && !v.primaryService.isEmpty()) {
                holder.tvPrimaryService.setText(v.primaryService);
                holder.tvPrimaryService.setVisibility(View.VISIBLE);
            } else {
                holder.tvPrimaryService.setVisibility(View.GONE);
            }
        }

        if (v.vendorPic != null && !v.vendorPic.isEmpty()) {
            // The stored value is a path relative to a fixed server base and is joined here into a
            // full address; the same built-in icon serves as placeholder, as the load-failure
            // image and for a missing picture.
            String picUrl = "https://app-server.example/" + v.vendorPic;
            Glide.with(holder.itemView.getContext())
                    .load(picUrl)
                    .placeholder(android.R.drawable.ic_menu_myplaces)
                    .error(android.R.drawable.ic_menu_myplaces)
                    .into(holder.ivVendorPic);
        } else {
            holder.ivVendorPic.setImageResource(android.R.drawable.ic_menu_myplaces);
        }

        // Bind buttons
        holder.btnApprove.setOnClickListener(view -> {
            if (listener != null) listener.onApproveClicked(v);
        });

        holder.btnReject.setOnClickListener(view -> {
            if (listener != null) listener.onRejectClicked(v);
        });

        holder.btnServices.setOnClickListener(view -> {
            if (listener != null) listener.onServicesClicked(v);
        });

        holder.btnViewDocs.setOnClickListener(view -> {
            if (listener != null) listener.onViewDocumentsClicked(v);
        });

        // Contact action buttons, optional in the layout
        if (holder.btnVendorCall != null) {
            holder.btnVendorCall.setOnClickListener(view -> {
                // Each contact action does nothing when the phone is null or empty; ACTION_DIAL
                // opens the dialer with the number filled in but does not place the call.
                if (v.vendorPhone != null && !v.vendorPhone.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + v.vendorPhone));
                    view.getContext().startActivity(intent);
                }
            });
        }

        if (holder.btnVendorWhatsApp != null) {
            holder.btnVendorWhatsApp.setOnClickListener(view -> {
                if (v.vendorPhone != null && !v.vendorPhone.isEmpty()) {
                    // Only digits are kept for the chat link, e.g. "+12 34-56" becomes "123456",
                    // so spaces, dashes, brackets and the plus sign are dropped.
                    String cleanPhone = v.vendorPhone.replaceAll("[^0-9]", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://wa.me/" + cleanPhone));
                    view.getContext().startActivity(intent);
                }
            });
        }

        if (holder.btnVendorAddContact != null) {
            holder.btnVendorAddContact.setOnClickListener(view -> {
                if (v.vendorPhone != null && !v.vendorPhone.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, v.vendorName);
                    // The company field falls back to "Vendor" only when primaryService is null;
                    // an empty string is passed through as is.
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.COMPANY, v.primaryService != null ? v.primaryService : "Vendor");
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, v.vendorPhone);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return verificationList == null ? 0 : verificationList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVendorPic;
        TextView tvVendorName, tvDate, tvPhone, tvEmail, tvPrimaryService;
        View btnServices, btnViewDocs, btnReject, btnApprove;
        View btnVendorCall, btnVendorWhatsApp, btnVendorAddContact;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivVendorPic = itemView.findViewById(R.id.ivVendorPic);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvEmail = itemView.findViewById(R.id.tvEmail);
            // Lookups for optional views return null when the inflated layout lacks that id, which
            // is what the null checks in onBindViewHolder rely on.
            tvPrimaryService = itemView.findViewById(R.id.tvPrimaryService);
            
            btnServices = itemView.findViewById(R.id.btnServices);
            btnViewDocs = itemView.findViewById(R.id.btnViewDocs);
            btnReject = itemView.findViewById(R.id.btnReject);
            btnApprove = itemView.findViewById(R.id.btnApprove);

            btnVendorCall = itemView.findViewById(R.id.btnVendorCall);
            btnVendorWhatsApp = itemView.findViewById(R.id.btnVendorWhatsApp);
            btnVendorAddContact = itemView.findViewById(R.id.btnVendorAddContact);
        }
    }
}
