/*
 * Shows a dealer the catalogue of bookable services, filtered by category tabs, and collects a
 * customer's name and phone before starting a booking. onCreate wires the views and adapter, then
 * fetchData loads services and categories in one call. buildCategoryTabs creates one tab per
 * allowed category and selects "All", and every tab selection stores selectedCategorySlug and
 * reruns filterAndShow over allServices. Tapping a service, or raising its quantity, opens a
 * dialog, and valid input launches BookingActivity with the service details and the customer's
 * details as extras.
 */
package com.zenrovio.app.dealer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.BookingActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.client.ServicesFullAdapter;
import com.zenrovio.app.admin.NativeUserProfileActivity;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ServicesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeDealerMainActivity extends AppCompatActivity {

    private LinearLayout llCategoriesContainer;
    private RecyclerView rvServices;
    private View progressBar;
    private TextView tvEmptyState;

    /**
     * Replaced wholesale by each successful fetch and re-read by filterAndShow on every tab
     * change.
     */
    private List<ServicesResponse.ServiceItem> allServices = new ArrayList<>();
    private ServicesFullAdapter servicesAdapter;

    /**
     * Holds only the per-category tabs; the "All" tab lives in tabAll, and selectCategoryTab
     * styles both.
     */
    private List<TextView> categoryTabs = new ArrayList<>();
    private TextView tabAll;
    /**
     * Compared case-insensitively with each service's category in filterAndShow.
     */
    private String selectedCategorySlug = null; // null = All

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_main);

        llCategoriesContainer = findViewById(R.id.llCategoriesContainer);
        rvServices = findViewById(R.id.rvServices);
        progressBar = findViewById(R.id.progressBar);
        tvEmptyState = findViewById(R.id.tvEmptyState);

        findViewById(R.id.ivDealerProfile).setOnClickListener(v -> {
            Intent intent = new Intent(this, NativeUserProfileActivity.class);
            startActivity(intent);
        });

        // The adapter must exist before fetchData, because filterAndShow calls setData on it.
        setupRecyclerView();
        fetchData();
    }

    private void setupRecyclerView() {
        rvServices.setLayoutManager(new LinearLayoutManager(this));
        servicesAdapter = new ServicesFullAdapter(new ArrayList<>(), new ServicesFullAdapter.OnServiceAddListener() {
            @Override
            public void onServiceDetail(ServicesResponse.ServiceItem service) {
                showCustomerDetailsDialog(service);
            }

            @Override
            public void onQuantityChanged(ServicesResponse.ServiceItem service, int newQuantity) {
                // Only a positive quantity opens the dialog; a drop to zero does nothing.
                if (newQuantity > 0) {
                    // It serves as Book Now
                    showCustomerDetailsDialog(service);
                    // Clean cart visually instantly
                    servicesAdapter.updateCartQuantities(new HashMap<>());
                    servicesAdapter.notifyDataSetChanged();
                }
            }
        });
        rvServices.setAdapter(servicesAdapter);
    }

    /**
     * The list and empty state stay hidden behind the spinner until the callback decides which one
     * to show.
     */
    private void fetchData() {
        progressBar.setVisibility(View.VISIBLE);
        rvServices.setVisibility(View.GONE);
        tvEmptyState.setVisibility(View.GONE);

        ClientApiClient.getApi(this).getServices().enqueue(new Callback<ServicesResponse>() {
            @Override
            public void onResponse(Call<ServicesResponse> call, Response<ServicesResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Needs an HTTP success, a non-null body and the body's own success flag; if any
                // is missing, only the empty state is shown.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    allServices = response.body().services;
                    if (allServices == null) allServices = new ArrayList<>();
                    // Without categories the tabs are left as they were, and filtering uses the
                    // current selectedCategorySlug (null, meaning All, on a first load).
                    if (response.body().categories != null) {
                        buildCategoryTabs(response.body().categories);
                    }
                    filterAndShow();
                } else {
                    tvEmptyState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ServicesResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                tvEmptyState.setVisibility(View.VISIBLE);
            }
        });
    }

    private void buildCategoryTabs(List<CategoriesResponse.CategoryItem> categories) {
        // Clearing first means a repeated fetch rebuilds the tabs instead of appending duplicates.
        llCategoriesContainer.removeAllViews();
        categoryTabs.clear();

        // "All" tab first
        tabAll = makeCategoryTab("All Services");
        tabAll.setOnClickListener(v -> selectCategoryTab(tabAll, null));
        llCategoriesContainer.addView(tabAll);

        for (CategoriesResponse.CategoryItem cat : categories) {
            // Categories with slug "beautician" or "cleaning", in any case, get no tab.
            if ("beautician".equalsIgnoreCase(cat.slug) || "cleaning".equalsIgnoreCase(cat.slug)) continue;
            
            String label = cat.name != null ? cat.name : "Category";
            TextView tab = makeCategoryTab(label);
            // Each lambda captures its own tab and category, so every click selects that
            // category's slug.
            tab.setOnClickListener(v -> selectCategoryTab(tab, cat.slug));
            llCategoriesContainer.addView(tab);
            categoryTabs.add(tab);
        }

        // Default: select All
        selectCategoryTab(tabAll, null);
    }

    private TextView makeCategoryTab(String label) {
        TextView tab = new TextView(this);
        tab.setText(label);
        tab.setTextColor(Color.parseColor("#4B5563"));
        tab.setTextSize(13);
        tab.setGravity(android.view.Gravity.CENTER);
        // Density is truncated to an int, so a 2.75 screen gives dp=2 and a 72 px tab height.
        int dp = (int) getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp * 36);
        lp.setMarginEnd(dp * 8);
        tab.setLayoutParams(lp);
        tab.setPadding(dp * 18, 0, dp * 18, 0);
        tab.setBackgroundResource(R.drawable.bg_category_tab_inactive);
        return tab;
    }

    /**
     * Styles every tab as inactive, highlights the chosen one and then refilters, so exactly one
     * tab looks active afterwards.
     */
    private void selectCategoryTab(TextView selectedTab, String slug) {
        selectedCategorySlug = slug;
        // Unselect all
        if (tabAll != null) {
            tabAll.setBackgroundResource(R.drawable.bg_category_tab_inactive);
            tabAll.setTextColor(Color.parseColor("#4B5563"));
        }
        for (TextView tab : categoryTabs) {
            tab.setBackgroundResource(R.drawable.bg_category_tab_inactive);
            tab.setTextColor(Color.parseColor("#4B5563"));
        }
        // Select this one
        if (selectedTab != null) {
            selectedTab.setBackgroundResource(R.drawable.bg_category_tab_active);
            selectedTab.setTextColor(Color.parseColor("#16A34A"));
        }
        filterAndShow();
    }

    private void filterAndShow() {
        if (allServices == null || allServices.isEmpty()) {
            rvServices.setVisibility(View.GONE);
            tvEmptyState.setVisibility(View.VISIBLE);
            return;
        }

        List<ServicesResponse.ServiceItem> filtered = new ArrayList<>();
        for (ServicesResponse.ServiceItem svc : allServices) {
            // Any service whose category contains "beautician" is dropped even under All;
            // "cleaning" services are still listed, because only their tab is suppressed.
            if (svc.category != null && svc.category.toLowerCase().contains("beautician")) {
                continue;
            }
            // A null slug accepts every remaining service, while a slug "plumbing" matches a
            // category "Plumbing"; a service with a null category appears only under All.
            boolean matchCat = selectedCategorySlug == null || 
                    (svc.category != null && svc.category.equalsIgnoreCase(selectedCategorySlug));
            
            if (matchCat) {
                filtered.add(svc);
            }
        }

        // When nothing matches, the empty state is shown and the adapter is not given a new list.
        if (filtered.isEmpty()) {
            rvServices.setVisibility(View.GONE);
            tvEmptyState.setVisibility(View.VISIBLE);
        } else {
            rvServices.setVisibility(View.VISIBLE);
            tvEmptyState.setVisibility(View.GONE);
            servicesAdapter.setData(filtered);
        }
    }

    private void showCustomerDetailsDialog(ServicesResponse.ServiceItem service) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Customer Details");
        builder.setMessage("Enter the customer details to book " + service.name);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels.
        layout.setPadding(50, 20, 50, 20);

        EditText etName = new EditText(this);
        etName.setHint("Customer Name");
        layout.addView(etName);

        EditText etPhone = new EditText(this);
        etPhone.setHint("Customer Phone Number");
        etPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        layout.addView(etPhone);

        builder.setView(layout);

        builder.setPositiveButton("Book Now", (dialog, which) -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            // Both fields are trimmed, so whitespace-only input counts as empty and triggers the
            // toast instead of a booking.
            if (!name.isEmpty() && !phone.isEmpty()) {
                proceedToBookingForm(service, name, phone);
            } else {
                Toast.makeText(this, "Name and Phone are required", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private void proceedToBookingForm(ServicesResponse.ServiceItem service, String customerName, String customerPhone) {
        Intent intent = new Intent(this, BookingActivity.class);
        // Service fields go through unchanged; the image extra is added only when non-null, and
        // the dealer-entered customer fields are added alongside them.
        intent.putExtra("service_id", service.id);
        intent.putExtra("service_name", service.name);
        intent.putExtra("service_price", service.price);
        intent.putExtra("service_category", service.category);
        if (service.image != null) intent.putExtra("service_image", service.image);
        
        intent.putExtra("dealer_client_name", customerName);
        intent.putExtra("dealer_client_phone", customerPhone);
        
        startActivity(intent);
    }
}
