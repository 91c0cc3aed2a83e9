/*
 * Shows a list of services in a RecyclerView for an admin screen, one row per item with name,
 * category and a price prefixed by "Rs ", and passes taps on a row's edit-pricing control to the
 * listener given to the constructor. The caller owns the list and swaps it as a whole through
 * updateData, which redraws every row; a null list is shown as empty.
 */
package com.zenrovio.app.admin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.ServiceListResponse;

import java.util.List;

public class AdminServicesAdapter extends RecyclerView.Adapter<AdminServicesAdapter.ServiceViewHolder> {

    private List<ServiceListResponse.Service> serviceList;
    private OnServiceActionListener listener;

    public interface OnServiceActionListener {
        void onEditPricingClicked(ServiceListResponse.Service service);
    }

    public AdminServicesAdapter(List<ServiceListResponse.Service> serviceList, OnServiceActionListener listener) {
        this.serviceList = serviceList;
        this.listener = listener;
    }

    /**
     * Replaces the reference rather than copying, so later changes to the passed list appear only
     * after another notify; null is allowed and yields zero rows.
     */
    public void updateData(List<ServiceListResponse.Service> newServices) {
        this.serviceList = newServices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        ServiceListResponse.Service service = serviceList.get(position);
        // Missing fields get fixed labels, e.g. a null price renders as "Rs 0" and a null name as
        // "Unnamed Service".
        holder.tvServiceName.setText(service.name != null ? service.name : "Unnamed Service");
        holder.tvServiceCategory.setText(service.category != null ? service.category : "Uncategorized");
        holder.tvServicePrice.setText("Rs " + (service.price != null ? service.price : "0"));

        // The edit control may be absent from the inflated row; the listener is set on every bind
        // so a recycled row always reports the service now at its position.
        if (holder.btnEditPricing != null) {
            holder.btnEditPricing.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEditPricingClicked(service);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return serviceList == null ? 0 : serviceList.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceName, tvServiceCategory, tvServicePrice;
        View btnEditPricing;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvServiceName = itemView.findViewById(R.id.tvServiceName);
            tvServiceCategory = itemView.findViewById(R.id.tvServiceCategory);
            tvServicePrice = itemView.findViewById(R.id.tvServicePrice);
            btnEditPricing = itemView.findViewById(R.id.btnEditPricing);
        }
    }
}
