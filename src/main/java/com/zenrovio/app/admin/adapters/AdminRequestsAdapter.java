/*
 * Lists support requests on an admin screen. Each SupportRequestResponse.SupportRequest is bound
 * to a row with its user, status, phone, request type, message and creation date. The adapter
 * reads the caller's list directly by index, so the caller must notify it after changing that
 * list.
 */
package com.zenrovio.app.admin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.SupportRequestResponse;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AdminRequestsAdapter extends RecyclerView.Adapter<AdminRequestsAdapter.ViewHolder> {
    private final Context context;
    /**
     * Holds the caller's list reference, which is never replaced.
     */
    private final List<SupportRequestResponse.SupportRequest> requests;

    public AdminRequestsAdapter(Context context, List<SupportRequestResponse.SupportRequest> requests) {
        this.context = context;
        this.requests = requests;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_admin_request, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SupportRequestResponse.SupportRequest r = requests.get(position);

        holder.tvUserName.setText(r.user_name);
        // The status is upper-cased for display, and a null status shows PENDING.
        holder.tvStatus.setText(r.status != null ? r.status.toUpperCase() : "PENDING");
        holder.tvUserPhone.setText("Phone: " + r.user_phone);
        holder.tvRequestType.setText("Type: " + r.request_type);
        holder.tvMessage.setText(r.message);
        holder.tvCreatedAt.setText("Date: " + r.created_at);

        holder.btnReply.setOnClickListener(v -> Toast.makeText(context, "Reply to " + r.user_phone + "...", Toast.LENGTH_SHORT).show());
        holder.btnResolve.setOnClickListener(v -> Toast.makeText(context, "Resolve API pending...", Toast.LENGTH_SHORT).show());
    }

    @Override
    public int getItemCount() {
        // Reads requests without a null check, so the list given to the constructor must not be
        // null.
        return requests.size();
    }

    /**
     * Looks up each row view once when the row is inflated, so rebinding only sets text and click
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName, tvStatus, tvUserPhone, tvRequestType, tvMessage, tvCreatedAt;
        MaterialButton btnReply, btnResolve;

        ViewHolder(View v) {
            super(v);
            tvUserName = v.findViewById(R.id.tvUserName);
            tvStatus = v.findViewById(R.id.tvStatus);
            tvUserPhone = v.findViewById(R.id.tvUserPhone);
            tvRequestType = v.findViewById(R.id.tvRequestType);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvCreatedAt = v.findViewById(R.id.tvCreatedAt);
            btnReply = v.findViewById(R.id.btnReply);
            btnResolve = v.findViewById(R.id.btnResolve);
        }
    }
}
