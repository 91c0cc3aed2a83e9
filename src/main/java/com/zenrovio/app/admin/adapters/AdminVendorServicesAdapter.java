/*
 * Presents services as rows with an on/off switch so an admin can assign or unassign each one; the
 * new state is written into the bound item and reported to the listener. The list is set only by
 * the constructor and no method here replaces it; a null list shows no rows.
 */
package com.zenrovio.app.admin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.VendorServicesToggleResponse;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;

public class AdminVendorServicesAdapter extends RecyclerView.Adapter<AdminVendorServicesAdapter.ViewHolder> {

    private List<VendorServicesToggleResponse.ServiceToggle> services;
    private OnServiceToggleListener listener;

    public interface OnServiceToggleListener {
        void onServiceToggled(VendorServicesToggleResponse.ServiceToggle service, boolean isChecked);
    }

    public AdminVendorServicesAdapter(List<VendorServicesToggleResponse.ServiceToggle> services, OnServiceToggleListener listener) {
        this.services = services;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vendor_service_toggle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VendorServicesToggleResponse.ServiceToggle service = services.get(position);
        holder.tvServiceName.setText(service.name);
        holder.tvCategoryName.setText(service.category);

        // Temporarily disable listener to avoid triggers on bind
        holder.switchService.setOnCheckedChangeListener(null);
        // Recycled rows keep the previous item's switch state and listener, so calling setChecked
        // while the old listener is attached would flip is_assigned on that earlier item and
        // report a toggle the user never made.
        holder.switchService.setChecked(service.is_assigned);

        // Re-attach listener
        holder.switchService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Writing back to the model makes a later rebind of this position, after scrolling,
            // show the user's choice instead of the value first loaded.
            service.is_assigned = isChecked;
            if (listener != null) {
                listener.onServiceToggled(service, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero, so onBindViewHolder is never reached with a null list.
        return services == null ? 0 : services.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName, tvCategoryName;
        SwitchMaterial switchService;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvServiceName = itemView.findViewById(R.id.tvServiceName);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            switchService = itemView.findViewById(R.id.switchService);
        }
    }
}
