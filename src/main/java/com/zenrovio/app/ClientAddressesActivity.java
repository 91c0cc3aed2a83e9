/*
 * Lists the signed-in client's saved addresses from the server and lets the user add one through a
 * location picker or delete one from its row. Every request reads the token from the
 * "client_prefs" preferences and sends it as a Bearer header. The activity's addressList is shared
 * by the fetch, the add flow and the adapter. fetchAddresses refills that list, a successful add
 * triggers a fresh fetch instead of a local insert, and a successful delete removes just that item
 * locally. Each callback switches the progress bar and the empty-state view to match the outcome.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.AddressesResponse;
import com.zenrovio.app.models.client.SavedAddressItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientAddressesActivity extends AppCompatActivity {

    private RecyclerView rvAddresses;
    private ProgressBar progressBar;
    private View emptyState;
    private AddressAdapter adapter;
    /**
     * The one list the adapter reads by position. It is changed in place (cleared and refilled, or
     * shrunk) and never reassigned, so the rows stay in step as long as each change is followed by
     * a notify call.
     */
    private List<SavedAddressItem> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_addresses);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Saved Addresses");
        }
        // The up arrow finishes this activity, which returns to whatever screen started it.
        toolbar.setNavigationOnClickListener(v -> finish());

        rvAddresses = findViewById(R.id.rvAddresses);
        progressBar = findViewById(R.id.progressBar);
        emptyState = findViewById(R.id.emptyState);

        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter();
        rvAddresses.setAdapter(adapter);

        findViewById(R.id.btnAddNew).setOnClickListener(v -> {
            Intent intent = new Intent(this, LocationPickerActivity.class);
            intent.putExtra("from_addresses", true);
            // onActivityResult checks request code 101 before it reads the returned address. The
            // "from_addresses" flag is passed for the picker to read.
            startActivityForResult(intent, 101);
        });

        fetchAddresses();
    }

    private void fetchAddresses() {
        // The empty state is hidden while a load is running, so a message left from an earlier
        // load doesn't show next to the spinner.
        progressBar.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
        // If no token is stored, the default "" is used and the header becomes just "Bearer ". The
        // server's reply then decides which callback branch runs.
        String token = getSharedPreferences("client_prefs", MODE_PRIVATE).getString("api_token", "");

        ClientApiClient.getApi(this)
                .getSavedAddresses("Bearer " + token)
                .enqueue(new Callback<AddressesResponse>() {
                    @Override
                    public void onResponse(Call<AddressesResponse> call, Response<AddressesResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // Only a 2xx reply whose body has success set to true replaces the list. A
                        // null addresses field counts as an empty list, so the empty state
                        // appears. Any other reply leaves the current list as it was and shows the
                        // empty state.
                        if (response.isSuccessful() && response.body() != null && response.body().success) {
                            addressList.clear();
                            if (response.body().addresses != null) {
                                addressList.addAll(response.body().addresses);
                            }
                            // The whole list was replaced, so a full refresh is used instead of
                            // per-item notifications.
                            adapter.notifyDataSetChanged();
                            if (addressList.isEmpty()) {
                                emptyState.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(ClientAddressesActivity.this, "Failed to load addresses", Toast.LENGTH_SHORT).show();
                            emptyState.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressesResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ClientAddressesActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                        emptyState.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens unless this is request 101 with RESULT_OK and non-null data, so a
        // cancelled pick changes nothing.
        if (requestCode == 101 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String newAddress = data.getStringExtra("address");
            // Missing coordinates default to 0 and are sent as "0.0" by the String.valueOf calls
            // below.
            double lat = data.getDoubleExtra("latitude", 0);
            double lng = data.getDoubleExtra("longitude", 0);

            // If no address string comes back, nothing is sent, even when coordinates were
            // returned.
            if (newAddress != null) {
                progressBar.setVisibility(View.VISIBLE);
                String token = getSharedPreferences("client_prefs", MODE_PRIVATE).getString("api_token", "");

                // An add is manageAddress with action "add", an empty id and the fixed title
                // "Saved Location". Coordinates go as strings, so a latitude of 12.5 is sent as
                // "12.5".
                ClientApiClient.getApi(this)
                        .manageAddress(
                                "Bearer " + token,
                                "add",
                                "", // id
                                "Saved Location", // title
                                newAddress, // address
                                String.valueOf(lat),
                                String.valueOf(lng)
                        )
                        .enqueue(new Callback<com.zenrovio.app.models.StatusResponse>() {
                            @Override
                            public void onResponse(Call<com.zenrovio.app.models.StatusResponse> call, Response<com.zenrovio.app.models.StatusResponse> response) {
                                if (response.isSuccessful() && response.body() != null && response.body().success) {
                                    Toast.makeText(ClientAddressesActivity.this, "Address added", Toast.LENGTH_SHORT).show();
                                    // The spinner stays visible here because fetchAddresses shows
                                    // it again and hides it when the reload ends. Reloading from
                                    // the server, instead of inserting the item locally, gives the
                                    // list the new entry as the server stores it.
                                    fetchAddresses(); // reload list
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ClientAddressesActivity.this, "Failed to add address", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<com.zenrovio.app.models.StatusResponse> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ClientAddressesActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * An inner class, so it reads the activity's addressList, progressBar and emptyState directly
     * instead of holding its own copies.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is valid because getItemCount reports the size of this same list.
            SavedAddressItem item = addressList.get(position);
            holder.tvTitle.setText(item.title);
            holder.tvAddress.setText(item.address);

            // The click handler keeps the item from bind time and finds its row again when the
            // reply comes, since an earlier delete may have moved it. Deletion sends only the
            // item's id with the "delete" action.
            holder.btnDelete.setOnClickListener(v -> {
                String token = getSharedPreferences("client_prefs", MODE_PRIVATE).getString("api_token", "");
                progressBar.setVisibility(View.VISIBLE);
                ClientApiClient.getApi(ClientAddressesActivity.this)
                        .manageAddress("Bearer " + token, "delete", item.id, "", "", "", "")
                        .enqueue(new Callback<com.zenrovio.app.models.StatusResponse>() {
                            @Override
                            public void onResponse(Call<com.zenrovio.app.models.StatusResponse> call, Response<com.zenrovio.app.models.StatusResponse> response) {
                                // Unlike the add flow, a delete triggers no reload, so the spinner
                                // is hidden as soon as any reply arrives.
                                progressBar.setVisibility(View.GONE);
                                if (response.isSuccessful() && response.body() != null && response.body().success) {
                                    int at = addressList.indexOf(item);
                                    // If indexOf returns -1, the list and the rows are left
                                    // unchanged, but the success toast is still shown.
                                    if (at >= 0) {
                                        addressList.remove(at);
                                        notifyItemRemoved(at);
                                        // Rebinds the rows after the removed one.
                                        notifyItemRangeChanged(at, addressList.size());
                                    }
                                    // Checked even when nothing was removed. Deleting the last
                                    // remaining row brings up the empty state.
                                    if (addressList.isEmpty()) emptyState.setVisibility(View.VISIBLE);
                                    Toast.makeText(ClientAddressesActivity.this, "Address deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ClientAddressesActivity.this, "Failed to delete", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(Call<com.zenrovio.app.models.StatusResponse> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ClientAddressesActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                            }
                        });
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count matches what onBindViewHolder indexes into.
            return addressList.size();
        }

        /**
         * Looks up the row's title, address and delete views once per inflated row, so rebinding a
         * recycled row doesn't search its view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvAddress;
            View btnDelete;

            ViewHolder(@NonNull View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tvTitle);
                tvAddress = v.findViewById(R.id.tvAddress);
                btnDelete = v.findViewById(R.id.btnDelete);
            }
        }
    }
}
