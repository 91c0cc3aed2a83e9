/*
 * Shows the admin every order fetched from the backend, narrows the list by a status chip and by
 * free-text search, and lets the admin assign a vendor, change status, edit, reschedule or view
 * photos through bottom-sheet dialogs. loadOrders stores the server list in allOrders,
 * updateFilterCounts relabels the chips from it, and applyFilters rebuilds filteredOrders, which
 * backs the list adapter. Each write call (assign, status, details) reloads the list on success,
 * so the counts and filters follow the server again. Every request reads the token and the int
 * under vendor_id from the fixer_prefs SharedPreferences. A main-thread Handler repeats the load
 * every 30 seconds between onResume and onPause.
 */
package com.zenrovio.app.admin.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.admin.adapters.AdminOrdersAdapter;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.AssignableVendorsResponse;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.models.OrdersResponse;
import com.zenrovio.app.models.StandardResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row actions from AdminOrdersAdapter through the listener overrides below; each one
 * opens a bottom sheet for the tapped Order and, on save, calls one of the private API helpers.
 */
public class AdminOrdersFragment extends Fragment implements AdminOrdersAdapter.OnOrderActionListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyStateView;
    private SearchView searchView;
    private AdminOrdersAdapter adapter;

    private ChipGroup chipGroupFilters;
    private Chip chipAll, chipUnassigned, chipMissed, chipAssigned, chipArrived, chipWorkStarted, chipCompleted,
            chipCancelled;

    /**
     * Last list returned by a successful load, replaced as a whole each time; a null list from the
     * server is swapped for an empty one, so the counting and filtering loops never see null.
     */
    private List<Order> allOrders = new ArrayList<>();
    /**
     * Subset of allOrders that passes the current chip and search; it is cleared and refilled in
     * place rather than reassigned, so the instance handed to the adapter at construction is the
     * one being filled.
     */
    private List<Order> filteredOrders = new ArrayList<>();
    /**
     * Holds one of the eight keys set in setupFilters, starting at "all"; the switch in
     * applyFilters has a case for each of them.
     */
    private String currentFilter = "all";
    /**
     * Starts as an empty string, not null, so applyFilters can call toLowerCase before the user
     * has typed anything.
     */
    private String currentSearchQuery = "";

    /**
     * Bound to the main looper so the periodic runnable runs on the UI thread, where loadOrders
     * touches views and reads the activity's preferences.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between background reloads: 30000 ms is 30 seconds.
     */
    private final int REFRESH_INTERVAL = 30000;

    /**
     * Reposts itself after each run, so once started the chain only stops when onPause removes it;
     * it loads with showLoading false, so no spinner appears and failures raise no toast.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadOrders(false);
            refreshHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_admin_orders, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        emptyStateView = view.findViewById(R.id.emptyStateView);
        searchView = view.findViewById(R.id.searchView);

        chipGroupFilters = view.findViewById(R.id.chipGroupFilters);
        chipAll = view.findViewById(R.id.chipAll);
        chipUnassigned = view.findViewById(R.id.chipUnassigned);
        chipMissed = view.findViewById(R.id.chipMissed);
        chipAssigned = view.findViewById(R.id.chipAssigned);
        chipArrived = view.findViewById(R.id.chipArrived);
        chipWorkStarted = view.findViewById(R.id.chipWorkStarted);
        chipCompleted = view.findViewById(R.id.chipCompleted);
        chipCancelled = view.findViewById(R.id.chipCancelled);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the still-empty filteredOrders; rows appear once the first load
        // succeeds and applyFilters fills the list.
        adapter = new AdminOrdersAdapter(filteredOrders, this);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh passes true, so the spinner stays on until the response and a failure
        // shows a toast.
        swipeRefreshLayout.setOnRefreshListener(() -> loadOrders(true));

        // The listeners are registered before the first load; applyFilters reads currentFilter and
        // currentSearchQuery, which start at "all" and "".
        setupFilters();
        setupSearch();

        // First visible load with the spinner; onResume then runs a silent load as well, so
        // opening the screen sends two list requests.
        loadOrders(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first periodic load comes 30 s after resume, so the immediate silent loadOrders
        // below fills that gap; onPause always runs before the next onResume, so only one chain is
        // posted at a time.
        refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        loadOrders(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; a request already sent still
        // completes, and its callback checks isAdded before touching views.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    private void setupFilters() {
        // Maps the checked chip id to the filter key that the switch in applyFilters reads, then
        // refilters locally with no network call.
        chipGroupFilters.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.chipAll)
                currentFilter = "all";
            else if (checkedId == R.id.chipUnassigned)
                currentFilter = "unassigned";
            else if (checkedId == R.id.chipMissed)
                currentFilter = "missed";
            else if (checkedId == R.id.chipAssigned)
                currentFilter = "assigned";
            else if (checkedId == R.id.chipArrived)
                currentFilter = "arrived";
            else if (checkedId == R.id.chipWorkStarted)
                currentFilter = "work_started";
            else if (checkedId == R.id.chipCompleted)
                currentFilter = "completed";
            else if (checkedId == R.id.chipCancelled)
                currentFilter = "cancelled";
            else {
                // Reached when no chip is checked, which gives View.NO_ID: the filter falls back
                // to "all" and All is checked again, which fires this listener a second time with
                // chipAll's id, so the group never stays empty.
                currentFilter = "all";
                chipAll.setChecked(true);
            }
            applyFilters();
        });
    }

    private void setupSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting refilters the list already loaded with no request; returning true
                // marks the event handled so the SearchView takes no default action.
                currentSearchQuery = query;
                applyFilters();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, including clearing the box, which sets the query to an
                // empty string and shows every order for the current chip again.
                currentSearchQuery = newText;
                applyFilters();
                return true;
            }
        });
    }

    /**
     * showLoading decides both whether the spinner is shown and whether failures raise a toast;
     * the periodic runnable and the reloads after status or detail edits pass false, so they fail
     * silently and keep the current list.
     */
    private void loadOrders(boolean showLoading) {
        if (showLoading)
            swipeRefreshLayout.setRefreshing(true);

        // A missing token reads as "" and a missing vendor_id as 0, and both are sent as they are.
        SharedPreferences prefs = requireActivity()
                .getSharedPreferences("fixer_prefs", android.content.Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService apiService = ApiClient.getAdminApi(requireContext());
        // Always asks for the "all" set and page 1; status narrowing is done on the device by
        // updateFilterCounts and applyFilters, not by the request.
        apiService.getAllOrders(token, adminId, "all", 1).enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                // The response may arrive after the fragment has left its activity; returning
                // early keeps the callback from touching views or calling requireActivity on a
                // detached fragment.
                if (!isAdded())
                    return;
                if (showLoading)
                    swipeRefreshLayout.setRefreshing(false);
                // Success needs a 2xx status, a parsed body and its success flag; any other
                // outcome leaves allOrders and the visible list unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    allOrders = response.body().orders;
                    if (allOrders == null)
                        allOrders = new ArrayList<>();

                    // Counts are refreshed before the list is rebuilt; both read the new
                    // allOrders, so the chip labels and the rows come from the same data.
                    updateFilterCounts();
                    applyFilters();
                } else {
                    // Only the visible loads report a failure; background refreshes leave the old
                    // list on screen without a message.
                    if (showLoading && getContext() != null)
                        Toast.makeText(getContext(), "Failed to load orders", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                // The spinner is cleared only when this call set it, and the toast shows the
                // throwable's message next to "Network Error".
                if (showLoading) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Puts each order into one bucket, in the order of the checks below, and writes the totals
     * into the chip labels; each time a load succeeds, the labels are rebuilt from the full list,
     * not the filtered one.
     */
    private void updateFilterCounts() {
        int cAll = 0, cUnassigned = 0, cMissed = 0, cAssigned = 0, cArrived = 0, cWorkStarted = 0, cCompleted = 0,
                cCancelled = 0;

        for (Order o : allOrders) {
            cAll++;
            // An order counts as unassigned only when its status is pending and it either has
            // assignedVendorId 0 or lacks a vendor name; for example, pending with id 7 and an
            // empty name is unassigned, while pending with id 7 and a name is not.
            boolean isUnassigned = ("pending".equalsIgnoreCase(o.status)
                    && (o.assignedVendorId == 0 || o.vendorName == null || o.vendorName.isEmpty()));

            // Each order is counted in the first matching group only
            if ("missed".equalsIgnoreCase(o.status)) {
                cMissed++;
            } else if (isUnassigned) {
                cUnassigned++;
            } else if ("completed".equalsIgnoreCase(o.status)) {
                cCompleted++;
            } else if ("cancelled".equalsIgnoreCase(o.status)) {
                cCancelled++;
            } else if ("arrived".equalsIgnoreCase(o.vendorStatus)) {
                cArrived++;
            } else if ((o.vendorStatus != null
                    && (o.vendorStatus.contains("work") || "in_progress".equalsIgnoreCase(o.vendorStatus)))
                            || "in_progress".equalsIgnoreCase(o.status)) {
                // contains("work") is case-sensitive, unlike the equalsIgnoreCase checks; for
                // example, status assigned with vendorStatus work_started lands here and not under
                // Assigned, because this branch comes first.
                cWorkStarted++;
            } else if ("assigned".equalsIgnoreCase(o.status)) {
                // An order that fits no branch, such as pending with a vendor set and no
                // vendorStatus, is added to no chip's count at all.
                cAssigned++;
            }
        }

        // The All chip is labelled without a count.
        chipAll.setText("All");
        chipUnassigned.setText("Unassigned (" + cUnassigned + ")");
        // Only the Missed chip is checked for null before its label is set; every other chip is
        // used directly.
        if (chipMissed != null) {
            chipMissed.setText("Missed (" + cMissed + ")");
        }
        chipAssigned.setText("Assigned (" + cAssigned + ")");
        chipArrived.setText("Arrived (" + cArrived + ")");
        chipWorkStarted.setText("Work Started (" + cWorkStarted + ")");
        chipCompleted.setText("Completed (" + cCompleted + ")");
        chipCancelled.setText("Cancelled (" + cCancelled + ")");
    }

    /**
     * Applies the search first and then the chip. Unlike the counts, each chip tests its own
     * condition alone, so an order can appear under more than one chip: status assigned with
     * vendorStatus arrived shows under both Assigned and Arrived, yet is counted only in Arrived.
     */
    private void applyFilters() {
        filteredOrders.clear();
        // The query is lowercased and trimmed once, and each searched field is lowercased per
        // order, so matching ignores case and surrounding spaces; "  Smith " matches a client name
        // "smith".
        String query = currentSearchQuery.toLowerCase().trim();

        for (Order o : allOrders) {
            boolean matchesSearch = true;
            // An empty query skips the field checks, so every order passes the search and only the
            // chip decides.
            if (!query.isEmpty()) {
                String idStr = String.valueOf(o.id);
                String refStr = o.bookingReference != null ? o.bookingReference.toLowerCase() : "";
                String clientName = o.clientName != null ? o.clientName.toLowerCase() : "";
                String vendorName = o.vendorName != null ? o.vendorName.toLowerCase() : "";
                // The services text is used when present; serviceName is searched only when
                // services is null, never both.
                String services = o.services != null ? o.services.toLowerCase()
                        : (o.serviceName != null ? o.serviceName.toLowerCase() : "");
                String address = o.address != null ? o.address.toLowerCase() : "";

                // Plain substring matching on any field: the query "12" matches order id 4123, a
                // reference containing 12, or an address with 12 in it.
                matchesSearch = idStr.contains(query) ||
                        refStr.contains(query) ||
                        clientName.contains(query) ||
                        vendorName.contains(query) ||
                        services.contains(query) ||
                        address.contains(query);
            }

            if (!matchesSearch)
                continue;

            boolean isUnassigned = ("pending".equalsIgnoreCase(o.status)
                    && (o.assignedVendorId == 0 || o.vendorName == null || o.vendorName.isEmpty()));
            boolean matchesFilter = false;

            // currentFilter only ever holds one of these eight keys, so one case always sets
            // matchesFilter.
            switch (currentFilter) {
                case "all":
                    matchesFilter = true;
                    break;
                case "unassigned":
                    matchesFilter = isUnassigned;
                    break;
                case "missed":
                    matchesFilter = "missed".equalsIgnoreCase(o.status);
                    break;
                case "assigned":
                    matchesFilter = "assigned".equalsIgnoreCase(o.status);
                    break;
                case "arrived":
                    matchesFilter = "arrived".equalsIgnoreCase(o.vendorStatus);
                    break;
                case "work_started":
                    matchesFilter = (o.vendorStatus != null
                            && (o.vendorStatus.contains("work") || "in_progress".equalsIgnoreCase(o.vendorStatus)))
                            || "in_progress".equalsIgnoreCase(o.status);
                    break;
                case "completed":
                    matchesFilter = "completed".equalsIgnoreCase(o.status);
                    break;
                case "cancelled":
                    matchesFilter = "cancelled".equalsIgnoreCase(o.status);
                    break;
            }

            if (matchesFilter) {
                filteredOrders.add(o);
            }
        }

        // Hands the rebuilt list to the adapter after every refilter, whether it came from a new
        // load, a chip change or a keystroke.
        adapter.updateData(filteredOrders);

        // The empty-state view is shown whenever nothing passes, including when the orders exist
        // but the search or chip excludes all of them.
        if (filteredOrders.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dialog at once and fills the vendor list when the request returns; the chosen
     * order is captured here and bound to a vendor only when a row is tapped.
     */
    @Override
    public void onAssignClicked(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_assign_vendor);

        ProgressBar progressVendors = dialog.findViewById(R.id.progressVendors);
        RecyclerView rvVendors = dialog.findViewById(R.id.rvVendors);
        View btnCancel = dialog.findViewById(R.id.btnCancel);

        if (btnCancel != null)
            btnCancel.setOnClickListener(v -> dialog.dismiss());

        if (rvVendors != null) {
            rvVendors.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        AdminApiService apiService = ApiClient.getAdminApi(getContext());
        // The vendor request sends neither the token nor the order, so the same list is offered
        // for any order.
        apiService.getAssignableVendors(0).enqueue(new Callback<AssignableVendorsResponse>() {
            @Override
            public void onResponse(Call<AssignableVendorsResponse> call,
                    Response<AssignableVendorsResponse> response) {
                if (!isAdded())
                    return;
                // The progress bar is hidden on every response, successful or not, and again in
                // onFailure, so it never spins past the request.
                if (progressVendors != null)
                    progressVendors.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    java.util.List<AssignableVendorsResponse.Vendor> vendors = response.body().vendors;
                    if (vendors != null && !vendors.isEmpty()) {
                        if (rvVendors != null) {
                            rvVendors.setVisibility(View.VISIBLE);
                            // Simple text list: one row per vendor, tapping a row assigns that vendor
                            rvVendors.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                                @NonNull
                                @Override
                                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                        int viewType) {
                                    View v = LayoutInflater.from(parent.getContext()).inflate(
                                            android.R.layout.simple_list_item_1,
                                            parent, false);
                                    return new RecyclerView.ViewHolder(v) {
                                    };
                                }

                                @Override
                                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                                    // Reads from the vendors list captured from this response; the
                                    // adapter is created once and the list is not changed, so
                                    // getItemCount and the bound positions stay in step.
                                    AssignableVendorsResponse.Vendor vendor = vendors.get(position);
                                    TextView tv = holder.itemView.findViewById(android.R.id.text1);
                                    // Each row shows the vendor's name and completed count, for
                                    // example "name - Jobs done: 12".
                                    tv.setText(vendor.full_name + " - Jobs done: " + vendor.completed_orders);
                                    tv.setTextColor(android.graphics.Color.BLACK);
                                    // Padding values are raw pixels, not dp, so the row spacing
                                    // varies with screen density.
                                    tv.setPadding(32, 32, 32, 32);
                                    holder.itemView.setOnClickListener(v -> {
                                        // The sheet closes before the request is sent; the outcome
                                        // is reported only by the toast in assignVendorToOrder.
                                        dialog.dismiss();
                                        assignVendorToOrder(order.id, vendor.id);
                                    });
                                }

                                @Override
                                public int getItemCount() {
                                    return vendors.size();
                                }
                            });
                        }
                    } else {
                        // An empty or null vendor list leaves the list view as the layout set it
                        // and only shows a toast; the dialog stays open until cancelled.
                        if (getContext() != null)
                            Toast.makeText(getContext(), "No assignable vendors found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Failed to load vendors", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AssignableVendorsResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                if (progressVendors != null)
                    progressVendors.setVisibility(View.GONE);
                if (getContext() != null)
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Sends the assignment with the stored token and vendor_id value; on success the list reloads
     * with the spinner, so the new vendor and the chip counts appear.
     */
    private void assignVendorToOrder(int bookingId, int vendorId) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs",
                android.content.Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService apiService = ApiClient.getAdminApi(getContext());
        apiService.assignVendor(token, adminId, bookingId, vendorId).enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (!isAdded())
                    return;
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Assigned Successfully", Toast.LENGTH_SHORT).show();
                    // Uses the visible reload, while the status and detail updates below reload
                    // silently.
                    loadOrders(true);
                } else {
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Failed to assign", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                if (getContext() != null)
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Preselects a radio button from the order's current state and, on save, sends only the new
     * status for this order.
     */
    @Override
    public void onStatusClicked(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_update_status);

        RadioGroup rgStatus = dialog.findViewById(R.id.rgStatus);
        // Status checks come before the vendorStatus checks, so status assigned with vendorStatus
        // arrived preselects Assigned; a missed or unrecognised status with no matching
        // vendorStatus leaves no button checked.
        if ("pending".equalsIgnoreCase(order.status)) {
            rgStatus.check(R.id.rbPending);
        } else if ("assigned".equalsIgnoreCase(order.status)) {
            rgStatus.check(R.id.rbAssigned);
        } else if ("completed".equalsIgnoreCase(order.status)) {
            rgStatus.check(R.id.rbCompleted);
        } else if ("cancelled".equalsIgnoreCase(order.status)) {
            rgStatus.check(R.id.rbCancelled);
        } else if ("in_progress".equalsIgnoreCase(order.status)
                || (order.vendorStatus != null && order.vendorStatus.contains("work"))) {
            rgStatus.check(R.id.rbInProgress);
        } else if ("arrived".equalsIgnoreCase(order.vendorStatus)) {
            rgStatus.check(R.id.rbArrived);
        }

        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        // Maps the checked radio id back to a status string; with nothing checked newStatus stays
        // empty, no request is sent, and the dialog still closes.
        dialog.findViewById(R.id.btnSave).setOnClickListener(v -> {
            int selectedId = rgStatus.getCheckedRadioButtonId();
            String newStatus = "";
            if (selectedId == R.id.rbPending)
                newStatus = "pending";
            else if (selectedId == R.id.rbAssigned)
                newStatus = "assigned";
            else if (selectedId == R.id.rbArrived)
                newStatus = "arrived";
            else if (selectedId == R.id.rbInProgress)
                newStatus = "in_progress";
            else if (selectedId == R.id.rbCompleted)
                newStatus = "completed";
            else if (selectedId == R.id.rbCancelled)
                newStatus = "cancelled";

            if (!newStatus.isEmpty()) {
                updateOrderStatus(order.id, newStatus);
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Sends a single status change and reloads silently on success; on rejection it shows the
     * server's error text for longer than the other toasts.
     */
    private void updateOrderStatus(int bookingId, String status) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs",
                android.content.Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService apiService = ApiClient.getAdminApi(requireContext());
        apiService.updateOrderStatus(token, adminId, bookingId, status).enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (!isAdded())
                    return;
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Status updated", Toast.LENGTH_SHORT).show();
                    // Silent reload: the spinner stays hidden, and a failed reload leaves the old
                    // list in place without a message.
                    loadOrders(false);
                } else {
                    // Retrofit gives a null body for non-2xx responses, so in that case the toast
                    // falls back to "Failed"; a 2xx body with success false shows its own error
                    // text when one is set.
                    String err = (response.body() != null && response.body().error != null) ? response.body().error
                            : "Failed";
                    if (getContext() != null)
                        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                if (!isAdded())
                    return;
                if (getContext() != null)
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens an edit sheet prefilled from the order and, on save, sends amount, date, time and
     * status together through updateOrderDetailsApi with the order's current vendor.
     */
    @Override
    public void onEditClicked(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(
                requireContext());
        dialog.setContentView(R.layout.dialog_edit_order);

        TextInputEditText etTotalAmount = dialog.findViewById(R.id.etTotalAmount);
        TextInputEditText etScheduledDate = dialog
                .findViewById(R.id.etScheduledDate);
        TextInputEditText etScheduledTime = dialog
                .findViewById(R.id.etScheduledTime);
        RadioGroup rgStatus = dialog.findViewById(R.id.rgStatus);

        // Prefill
        if (etTotalAmount != null)
            etTotalAmount.setText(String.valueOf(order.totalAmount));
        if (etScheduledDate != null)
            etScheduledDate.setText(order.scheduledDate != null ? order.scheduledDate : "");
        if (etScheduledTime != null)
            etScheduledTime.setText(order.scheduledTime != null ? order.scheduledTime : "");

        // missed and any status not listed here preselect Pending, so whenever the status is
        // non-null some button is checked; the saved status can only be one of the five choices
        // mapped on save.
        if (rgStatus != null && order.status != null) {
            if ("pending".equalsIgnoreCase(order.status) || "missed".equalsIgnoreCase(order.status))
                rgStatus.check(R.id.rbPending);
            else if ("assigned".equalsIgnoreCase(order.status))
                rgStatus.check(R.id.rbAssigned);
            else if ("in_progress".equalsIgnoreCase(order.status))
                rgStatus.check(R.id.rbInProgress);
            else if ("completed".equalsIgnoreCase(order.status))
                rgStatus.check(R.id.rbCompleted);
            else if ("cancelled".equalsIgnoreCase(order.status))
                rgStatus.check(R.id.rbCancelled);
            else
                rgStatus.check(R.id.rbPending);
        }

        View btnCancel = dialog.findViewById(R.id.btnCancel);
        View btnSave = dialog.findViewById(R.id.btnSaveOrder);

        if (btnCancel != null)
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        if (btnSave != null) {
            btnSave.setOnClickListener(v -> {
                // The total is sent as the trimmed text without parsing here; when the field is
                // missing the string "0" is sent, and an empty field sends an empty string.
                String newTotalStr = etTotalAmount != null && etTotalAmount.getText() != null
                        ? etTotalAmount.getText().toString().trim()
                        : "0";
                String newDate = etScheduledDate != null && etScheduledDate.getText() != null
                        ? etScheduledDate.getText().toString().trim()
                        : "";
                String newTime = etScheduledTime != null && etScheduledTime.getText() != null
                        ? etScheduledTime.getText().toString().trim()
                        : "";

                // Pending is the default, so a checked Pending button and no selection both send
                // "pending".
                String newStatus = "pending";
                if (rgStatus != null) {
                    int selectedId = rgStatus.getCheckedRadioButtonId();
                    if (selectedId == R.id.rbAssigned)
                        newStatus = "assigned";
                    else if (selectedId == R.id.rbInProgress)
                        newStatus = "in_progress";
                    else if (selectedId == R.id.rbCompleted)
                        newStatus = "completed";
                    else if (selectedId == R.id.rbCancelled)
                        newStatus = "cancelled";
                }

                // The current assignedVendorId is sent unchanged, so this sheet cannot change the
                // vendor; the dialog closes without waiting for the response.
                updateOrderDetailsApi(order.id, newStatus, newTotalStr, newDate, newTime, order.assignedVendorId);
                dialog.dismiss();
            });
        }

        dialog.show();
    }

    /**
     * Reschedules the order: only the date and time come from the user, prefilled with the current
     * schedule.
     */
    @Override
    public void onReloadClicked(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(
                requireContext());
        dialog.setContentView(R.layout.dialog_reload_order);

        TextInputEditText etNewDate = dialog.findViewById(R.id.etNewDate);
        TextInputEditText etNewTime = dialog.findViewById(R.id.etNewTime);
        View btnCancel = dialog.findViewById(R.id.btnCancel);
        View btnReload = dialog.findViewById(R.id.btnReloadOrder);

        if (etNewDate != null)
            etNewDate.setText(order.scheduledDate != null ? order.scheduledDate : "");
        if (etNewTime != null)
            etNewTime.setText(order.scheduledTime != null ? order.scheduledTime : "");

        if (btnCancel != null)
            btnCancel.setOnClickListener(v -> dialog.dismiss());

        if (btnReload != null) {
            btnReload.setOnClickListener(v -> {
                String newDate = etNewDate != null && etNewDate.getText() != null
                        ? etNewDate.getText().toString().trim()
                        : "";
                String newTime = etNewTime != null && etNewTime.getText() != null
                        ? etNewTime.getText().toString().trim()
                        : "";

                // Always sends status pending with the existing total and vendor, so a completed
                // or cancelled order becomes pending again; for example, a completed order at
                // 250.0 is sent as pending with "250.0" and its new date.
                updateOrderDetailsApi(order.id, "pending", String.valueOf(order.totalAmount), newDate, newTime,
                        order.assignedVendorId);
                dialog.dismiss();
            });
        }

        dialog.show();
    }

    /**
     * Shared by the edit and reload sheets; every call sends all fields, so a caller must pass the
     * current values for anything it does not mean to change.
     */
    private void updateOrderDetailsApi(int bookingId, String status, String totalAmount, String date, String time,
            int vendorId) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs",
                android.content.Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService apiService = ApiClient.getAdminApi(requireContext());
        apiService.updateOrderDetails(token, adminId, bookingId, status, totalAmount, date, time, vendorId)
                .enqueue(new Callback<StandardResponse>() {
                    @Override
                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                        if (!isAdded())
                            return;
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            if (getContext() != null)
                                Toast.makeText(getContext(), "Order updated successfully", Toast.LENGTH_SHORT).show();
                            // Silent reload after success, like the status update, so the updated
                            // row shows without the pull-down spinner.
                            loadOrders(false);
                        } else {
                            String err = (response.body() != null && response.body().error != null)
                                    ? response.body().error
                                    : "Failed";
                            if (getContext() != null)
                                Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StandardResponse> call, Throwable t) {
                        if (!isAdded())
                            return;
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Lists the order's photos with their labels from data already held in the Order, with no
     * extra request, or shows the no-photos text when there are none.
     */
    @Override
    public void onViewPhotosClicked(Order order) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_vendor_photos);

        dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());

        RecyclerView rvPhotos = dialog.findViewById(R.id.rvPhotos);
        TextView tvNoPhotos = dialog.findViewById(R.id.tvNoPhotos);

        // A null or empty photo list hides the list and shows the text instead, so the adapter
        // below is only attached when at least one photo exists.
        if (order.allPhotos == null || order.allPhotos.isEmpty()) {
            rvPhotos.setVisibility(View.GONE);
            tvNoPhotos.setVisibility(View.VISIBLE);
        } else {
            rvPhotos.setVisibility(View.VISIBLE);
            tvNoPhotos.setVisibility(View.GONE);
            rvPhotos.setLayoutManager(new LinearLayoutManager(requireContext()));
            rvPhotos.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_photo, parent, false);
                    return new RecyclerView.ViewHolder(v) {
                    };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    // Reads the photo from the captured order's list at bind time; that list is
                    // not changed here, so position stays within getItemCount.
                    Order.OrderPhoto photo = order.allPhotos.get(position);

                    TextView tvPhotoLabel = holder.itemView.findViewById(R.id.tvPhotoLabel);
                    ImageView ivPhoto = holder.itemView.findViewById(R.id.ivPhoto);

                    tvPhotoLabel.setText(photo.getLabel());
                    // The photo's imagePath is a path relative to the backend.
                    String imgUrl = ApiClient.BASE_URL + photo.imagePath;
                    // The URL is formed by plain concatenation with no separator added between
                    // BASE_URL and the path, and Glide shows the gallery icon until the image
                    // loads.
                    Glide.with(requireContext()).load(imgUrl)
                            .placeholder(android.R.drawable.ic_menu_gallery)
                            .into(ivPhoto);
                }

                @Override
                public int getItemCount() {
                    return order.allPhotos.size();
                }
            });
        }

        dialog.show();
    }
}
