/*
 * Lists every service for the admin and lets the admin change a service's price through a bottom
 * sheet. onCreateView binds one AdminServicesAdapter to the fragment's own serviceList, reads the
 * token and admin id into fields, creates the API service and calls loadServices, which also backs
 * swipe-to-refresh. The fragment is the adapter's action listener: onEditPricingClicked opens the
 * sheet, sends the new price and, on success, reloads the whole list so the adapter shows the
 * values from the server. The fields set in onCreateView must exist before any load or edit runs.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.R;
import com.zenrovio.app.admin.adapters.AdminServicesAdapter;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.ServiceListResponse;
import com.zenrovio.app.models.StandardResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminServicesFragment extends Fragment implements AdminServicesAdapter.OnServiceActionListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created once per view and kept; reloads go through updateData rather than setting a new
     * adapter.
     */
    private AdminServicesAdapter adapter;
    private AdminApiService apiService;
    private String token;
    private int adminId;

    /**
     * The fragment owns this list and hands it to the adapter at construction; each successful
     * load clears it and fills it again.
     */
    private List<ServiceListResponse.Service> serviceList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_services, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewServices);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AdminServicesAdapter(serviceList, this);
        recyclerView.setAdapter(adapter);

        SharedPreferences prefs = requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        // Credentials are read once per view creation, and every later load and price update
        // reuses these values.
        token = prefs.getString("api_token", "");
        adminId = prefs.getInt("vendor_id", 0);

        apiService = ApiClient.getAdminApi(requireContext());
        
        swipeRefresh.setOnRefreshListener(this::loadServices);

        view.findViewById(R.id.fabAddService).setOnClickListener(v -> {
            Toast.makeText(getContext(), "Add Service Native Form coming soon", Toast.LENGTH_SHORT).show();
        });

        loadServices();

        return view;
    }

    private void loadServices() {
        swipeRefresh.setRefreshing(true);
        apiService.getAllServices(token, adminId).enqueue(new Callback<ServiceListResponse>() {
            @Override
            public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    // A 2xx reply whose success flag is false, or whose services list is null,
                    // shows the server's error text and leaves the previous list unchanged.
                    if (response.body().success && response.body().services != null) {
                        // Clearing before addAll means the list holds exactly the latest response,
                        // with no duplicates from earlier loads.
                        serviceList.clear();
                        serviceList.addAll(response.body().services);
                        adapter.updateData(serviceList);
                    } else {
                        if (getContext() != null) Toast.makeText(getContext(), response.body().error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getContext() != null) Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ServiceListResponse> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                // The failure message is logged under the "AdminServices" tag before the user sees
                // the generic toast.
                Log.e("AdminServices", "Failed to load services: " + t.getMessage());
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onEditPricingClicked(ServiceListResponse.Service service) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_pricing, null);
        dialog.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvEditTitle);
        tvTitle.setText("Edit Pricing: " + service.name);
        
        TextInputEditText etPrice = view.findViewById(R.id.etPrice);
        // The field starts with the current price so the admin edits it rather than retyping it.
        etPrice.setText(service.price);

        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Trimming means whitespace-only input counts as empty; in that case the field shows
            // an error and the sheet stays open.
            String newPrice = etPrice.getText().toString().trim();
            if (newPrice.isEmpty()) {
                etPrice.setError("Required");
                return;
            }

            // The sheet closes before the request is sent, and the list's spinner shows progress
            // for both the update and the reload that follows.
            dialog.dismiss();
            swipeRefresh.setRefreshing(true);

            // The request carries the "update_price" action, the service id, the field name
            // "price" and the new value.
            apiService.updateServicePrice(token, adminId, "update_price", service.id, "price", newPrice).enqueue(new Callback<StandardResponse>() {
                @Override
                public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null && response.body().success) {
                        if (getContext() != null) Toast.makeText(getContext(), "Price updated natively!", Toast.LENGTH_SHORT).show();
                        // The spinner is left on because loadServices switches it on again and
                        // clears it in its own callbacks; the failure branches must clear it
                        // themselves.
                        loadServices();
                    } else {
                        swipeRefresh.setRefreshing(false);
                        if (getContext() != null) Toast.makeText(getContext(), "Error updating price", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<StandardResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    swipeRefresh.setRefreshing(false);
                    if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }
            });
        });

        dialog.show();
    }
}
