/*
 * Shows completion requests in an admin list. Each row renders one
 * CompletionRequestResponse.Request with its order number, amount, service, vendor, client and
 * completion time. Its details button opens NativeOrderDetailsActivity for that order. The adapter
 * reads the caller's list directly by index, so any change to that list must be followed by a
 * notify call from the caller before it appears.
 */
package com.zenrovio.app.admin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.NativeOrderDetailsActivity;
import com.zenrovio.app.models.CompletionRequestResponse;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AdminCompletionsAdapter extends RecyclerView.Adapter<AdminCompletionsAdapter.ViewHolder> {
    /**
     * Used to inflate rows, to start the details activity and to show toasts.
     */
    private final Context context;
    /**
     * Holds the list reference passed in, not a copy, and it is never replaced. getItemCount reads
     * it without a null check, so it must not be null.
     */
    private final List<CompletionRequestResponse.Request> requests;

    public AdminCompletionsAdapter(Context context, List<CompletionRequestResponse.Request> requests) {
        this.context = context;
        this.requests = requests;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_admin_completion, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position is always within 0 to getItemCount() - 1, which is the size of requests.
        CompletionRequestResponse.Request r = requests.get(position);

        holder.tvOrderId.setText("Order #" + r.id);
        holder.tvAmount.setText("Rs. " + r.total_amount);
        // A null service name shows "General Service" instead of being left empty.
        holder.tvService.setText(r.service_name != null ? r.service_name : "General Service");
        holder.tvVendor.setText("Vendor: " + r.vendor_name + " (" + r.vendor_phone + ")");
        holder.tvClient.setText("Client: " + r.user_name + " (" + r.user_phone + ")");
        // A null completion time reads "Completed: Pending Verification".
        holder.tvCompletedAt.setText("Completed: " + (r.work_completed_at != null ? r.work_completed_at : "Pending Verification"));

        holder.btnViewDetails.setOnClickListener(v -> {
            Intent intent = new Intent(context, NativeOrderDetailsActivity.class);
            // The numeric id is sent as its decimal string under ORDER_ID, so id 42 becomes "42".
            intent.putExtra("ORDER_ID", String.valueOf(r.id));
            context.startActivity(intent);
        });

        holder.btnApprove.setOnClickListener(v -> Toast.makeText(context, "Approval API linking pending...", Toast.LENGTH_SHORT).show());
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Each row's views are looked up once when the row is inflated, so rebinding on scroll only
     * sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderId, tvAmount, tvService, tvVendor, tvClient, tvCompletedAt;
        MaterialButton btnViewDetails, btnApprove;

        ViewHolder(View v) {
            super(v);
            tvOrderId = v.findViewById(R.id.tvOrderId);
            tvAmount = v.findViewById(R.id.tvAmount);
            tvService = v.findViewById(R.id.tvService);
            tvVendor = v.findViewById(R.id.tvVendor);
            tvClient = v.findViewById(R.id.tvClient);
            tvCompletedAt = v.findViewById(R.id.tvCompletedAt);
            btnViewDetails = v.findViewById(R.id.btnViewDetails);
            btnApprove = v.findViewById(R.id.btnApprove);
        }
    }
}
