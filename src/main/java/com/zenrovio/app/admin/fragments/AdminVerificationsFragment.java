/*
 * Lists the vendors awaiting verification and lets an admin act on each one. Every request sends
 * the token and id that prefs() reads from fixer_prefs. The fragment is the adapter's action
 * listener, so each row button calls back into one of the on…Clicked methods here. Approve and
 * reject post a decision through reviewCallback, and that callback reloads the list. The documents
 * dialog fills its image views with Glide, and the services dialog fetches one vendor's service
 * states and then sends a toggle request each time a switch changes. Every network callback checks
 * isAdded() first, because a reply can arrive after the fragment has left its activity.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.admin.adapters.AdminVendorServicesAdapter;
import com.zenrovio.app.admin.adapters.AdminVerificationsAdapter;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.StandardResponse;
import com.zenrovio.app.models.VendorServicesToggleResponse;
import com.zenrovio.app.models.Verification;
import com.zenrovio.app.models.VerificationsResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vendors waiting for verification. Each can be approved or rejected, its documents viewed, and
 * the services it may take switched on or off.
 */
public class AdminVerificationsFragment extends Fragment implements AdminVerificationsAdapter.OnVerificationActionListener {

    /**
     * These are set in onCreateView and then read by the callbacks, so loadVerifications must not
     * run before they are assigned.
     */
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvEmptyState;
    private AdminVerificationsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_verifications, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        tvEmptyState = view.findViewById(R.id.tvEmptyState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no rows, and each successful load hands it the new list through
        // updateData.
        adapter = new AdminVerificationsAdapter(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh and the first load go through the same loader, which is called on the
        // next line once the views exist.
        swipeRefresh.setOnRefreshListener(this::loadVerifications);
        loadVerifications();
        return view;
    }

    /** The admin's session token and id, stored by the sign-in as in the other admin screens. */
    private String token() {
        return prefs().getString("api_token", "");
    }

    private int adminId() {
        return prefs().getInt("vendor_id", 0);
    }

    /**
     * The token and id are read again on every call, so new values in fixer_prefs apply from the
     * next request on. requireContext() throws when the fragment is detached, which is why the
     * callbacks only reach here after their isAdded() check.
     */
    private SharedPreferences prefs() {
        return requireContext().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
    }

    private void loadVerifications() {
        // The spinner is shown for both the first load and a pull, and both callback paths clear
        // it.
        swipeRefresh.setRefreshing(true);
        AdminApiService api = ApiClient.getAdminApi(requireContext());
        api.getPendingVerifications(token(), adminId()).enqueue(new Callback<VerificationsResponse>() {
            @Override
            public void onResponse(Call<VerificationsResponse> call, Response<VerificationsResponse> response) {
                // Once the fragment is detached, getContext() and these views are no longer
                // usable, so a late reply is dropped.
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                VerificationsResponse res = response.body();
                if (response.isSuccessful() && res != null && res.success) {
                    adapter.updateData(res.verifications);
                    // res.verifications may be null, and this check treats null the same as an
                    // empty list, so in both cases the empty label shows.
                    boolean empty = res.verifications == null || res.verifications.isEmpty();
                    tvEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
                } else {
                    // A failed load leaves the current rows in place. The server's error text is
                    // shown when it sends one; otherwise a fixed message is used.
                    String err = res != null && res.error != null ? res.error : "Failed to load verifications";
                    Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VerificationsResponse> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onApproveClicked(Verification verification) {
        AdminApiService api = ApiClient.getAdminApi(requireContext());
        // Approval is sent at once, with no confirmation step, unlike reject.
        api.approveVendor(token(), adminId(), verification.vendorId).enqueue(reviewCallback("Vendor approved"));
    }

    @Override
    public void onRejectClicked(Verification verification) {
        // Reject asks first. The request is only sent from the positive button, and Cancel just
        // closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle("Reject vendor")
                .setMessage("Reject " + verification.vendorName + "?")
                .setPositiveButton("Reject", (d, w) -> ApiClient.getAdminApi(requireContext())
                        .rejectVendor(token(), adminId(), verification.vendorId)
                        .enqueue(reviewCallback("Vendor rejected")))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Approve and reject both reload the list on success, which drops the reviewed vendor. */
    private Callback<StandardResponse> reviewCallback(String doneMessage) {
        return new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (!isAdded()) return;
                StandardResponse res = response.body();
                if (response.isSuccessful() && res != null && res.success) {
                    Toast.makeText(getContext(), doneMessage, Toast.LENGTH_SHORT).show();
                    // Reloading fetches the pending list again, so the list on screen follows the
                    // server's state.
                    loadVerifications();
                } else {
                    Toast.makeText(getContext(), res != null && res.error != null ? res.error : "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onViewDocumentsClicked(Verification verification) {
        // The view is inflated with no parent because the dialog becomes its parent.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_vendor_document, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(verification.vendorName);
        ((TextView) view.findViewById(R.id.tvCnicNumber)).setText("CNIC: " + (verification.cnicNumber != null ? verification.cnicNumber : "-"));
        // loadDocument returns early for a null or empty path, so a missing document leaves its
        // image view as the layout defines it.
        loadDocument(verification.nicFrontImage, view.findViewById(R.id.ivNicFront));
        loadDocument(verification.nicBackImage, view.findViewById(R.id.ivNicBack));
        loadDocument(verification.selfieImage, view.findViewById(R.id.ivSelfie));
        loadDocument(verification.utilityBillImage, view.findViewById(R.id.ivUtilityBill));
        new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton("Close", null)
                .show();
    }

    private void loadDocument(String path, ImageView into) {
        if (path == null || path.isEmpty()) return;
        // A path that begins with "http" (which includes https) is used as it is. Any other path
        // is appended to BASE_URL, so "uploads/a.jpg" becomes BASE_URL followed by
        // "uploads/a.jpg".
        String url = path.startsWith("http") ? path : ApiClient.BASE_URL + path;
        // Glide.with(this) ties the load to this fragment's lifecycle, and the gallery icon shows
        // until the image arrives.
        Glide.with(this).load(url).placeholder(android.R.drawable.ic_menu_gallery).into(into);
    }

    @Override
    public void onServicesClicked(Verification verification) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_vendor_services, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Services: " + verification.vendorName);
        View progress = view.findViewById(R.id.progressServices);
        TextView tvNoServices = view.findViewById(R.id.tvNoServices);
        RecyclerView rvServices = view.findViewById(R.id.rvServices);
        rvServices.setLayoutManager(new LinearLayoutManager(getContext()));
        // The dialog opens before the fetch, and the progress view stays visible until a reply or
        // a failure hides it.
        new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton("Close", null)
                .show();

        // The id is copied into a local variable so that the callback and the switch lambda can
        // capture it.
        int vendorId = verification.vendorId;
        // The action "get" asks for the vendor's services along with their current state;
        // toggleService sends "toggle" to the same kind of call.
        ApiClient.getAdminApi(requireContext()).getVendorServicesWithStatus(token(), adminId(), "get", vendorId)
                .enqueue(new Callback<VendorServicesToggleResponse>() {
                    @Override
                    public void onResponse(Call<VendorServicesToggleResponse> call, Response<VendorServicesToggleResponse> response) {
                        if (!isAdded()) return;
                        progress.setVisibility(View.GONE);
                        VendorServicesToggleResponse res = response.body();
                        // An unsuccessful reply, a null list and an empty list all show
                        // tvNoServices. A network failure only shows a toast.
                        if (response.isSuccessful() && res != null && res.success && res.services != null && !res.services.isEmpty()) {
                            // The adapter reports each switch change with the service and its new
                            // state, and each change becomes its own request.
                            rvServices.setAdapter(new AdminVendorServicesAdapter(res.services,
                                    (service, isChecked) -> toggleService(vendorId, service, isChecked)));
                        } else {
                            tvNoServices.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<VendorServicesToggleResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * isChecked is sent as "1" or "0". The outcome is reported only by a toast.
     */
    private void toggleService(int vendorId, VendorServicesToggleResponse.ServiceToggle service, boolean isChecked) {
        ApiClient.getAdminApi(requireContext())
                .toggleVendorService(token(), adminId(), "toggle", vendorId, service.id, isChecked ? "1" : "0")
                .enqueue(new Callback<StandardResponse>() {
                    @Override
                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                        if (!isAdded()) return;
                        boolean ok = response.isSuccessful() && response.body() != null && response.body().success;
                        // For example, a service named "Plumbing" that is switched on gives the
                        // toast "Plumbing enabled".
                        Toast.makeText(getContext(), ok ? service.name + (isChecked ? " enabled" : " disabled")
                                : "Failed to update service", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<StandardResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
