/*
 * Shows the signed-in client's bookings in a list split into an Active tab and a Past tab, with
 * pull-to-refresh reloading them from the client API. loadBookings fills allBookings once per
 * fetch. The tab clicks only flip showingActive and call filterBookings, which rebuilds the
 * adapter's list from allBookings and toggles the empty view, so switching tabs never hits the
 * network. The adapter's click callbacks come back through the listener methods, which open order
 * details, live tracking or the booking screen, or show a chat toast. When the client is not
 * logged in, the empty view becomes a tappable login prompt instead.
 */
package com.zenrovio.app.fragments.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.BookingActivity;
import com.zenrovio.app.ClientLiveTrackingActivity;
import com.zenrovio.app.ClientMainActivity;
import com.zenrovio.app.ClientOrderDetailsActivity;
import com.zenrovio.app.LoginActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.adapters.client.BookingsAdapter;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.BookingsResponse;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener itself, so every row action ends up in one of the
 * on...Click methods below.
 */
public class ClientBookingsFragment extends Fragment implements BookingsAdapter.OnBookingClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvBookings;
    /**
     * Typed as View because the layout may supply any view, and the code only sets text or a click
     * when it is actually a TextView.
     */
    private View tvEmptyBookings;
    private BookingsAdapter bookingsAdapter;
    private View tabBookingsActive;
    private View tabBookingsPast;
    
    /**
     * Holds the full, unfiltered result of the last load, so both tabs filter it locally. It is
     * replaced on a successful load and cleared on logout, an error response or a network failure.
     */
    private List<BookingsResponse.BookingItem> allBookings = new ArrayList<>();
    /**
     * True while the Active tab is selected and false for Past; it starts on Active.
     */
    private boolean showingActive = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_bookings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = view.findViewById(R.id.clientBookingsSwipe);
        rvBookings = view.findViewById(R.id.rvClientBookings);
        tvEmptyBookings = view.findViewById(R.id.tvEmptyBookings);
        tabBookingsActive = view.findViewById(R.id.tabBookingsActive);
        tabBookingsPast = view.findViewById(R.id.tabBookingsPast);

        // Top bar drawer button logic
        View btnOpenDrawer = view.findViewById(R.id.btnOpenDrawer);
        if (btnOpenDrawer != null) {
            btnOpenDrawer.setOnClickListener(v -> {
                if (getActivity() instanceof ClientMainActivity) {
                    ((ClientMainActivity) getActivity()).openDrawer();
                }
            });
        }

        // Tab switch logic
        if (tabBookingsActive != null && tabBookingsPast != null) {
            tabBookingsActive.setOnClickListener(v -> {
                showingActive = true;
                updateTabUI();
                filterBookings();
            });

            tabBookingsPast.setOnClickListener(v -> {
                showingActive = false;
                updateTabUI();
                filterBookings();
            });
            // Applies the initial highlight so the tabs match showingActive before the user taps
            // either one.
            updateTabUI();
        }

        rvBookings.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty and is only filled through filterBookings, after a load has
        // finished.
        bookingsAdapter = new BookingsAdapter(new ArrayList<>());
        bookingsAdapter.setOnBookingClickListener(this);
        rvBookings.setAdapter(bookingsAdapter);

        // A pull-to-refresh runs the same path as the first load, including the login check.
        swipeRefresh.setOnRefreshListener(this::loadBookings);
        loadBookings();
    }

    private void updateTabUI() {
        // Both tabs are optional in the layout, so the styling is skipped when either one is
        // missing.
        if (tabBookingsActive == null || tabBookingsPast == null) return;

        tabBookingsActive.setBackgroundResource(showingActive ? R.drawable.bg_category_tab_active : R.drawable.bg_category_tab_inactive);
        tabBookingsPast.setBackgroundResource(!showingActive ? R.drawable.bg_category_tab_active : R.drawable.bg_category_tab_inactive);

        TextView tvActive = tabBookingsActive.findViewById(R.id.tvTabActive);
        TextView tvPast = tabBookingsPast.findViewById(R.id.tvTabPast);

        if (tvActive != null) {
            // The active tab's label gets the first color and the inactive one the second. Each
            // branch swaps them, so the two labels always differ.
            tvActive.setTextColor(showingActive ? 0xFFFFFFFF : 0xFF4B5563);
        }
        if (tvPast != null) {
            tvPast.setTextColor(showingActive ? 0xFF4B5563 : 0xFFFFFFFF);
        }
    }

    /**
     * Rebuilds the visible list from allBookings on each call. A booking counts as past only when
     * its status is "completed" or "cancelled", ignoring case, and every other status, including
     * null, counts as active. For example, with statuses "pending", "Completed" and "CANCELLED",
     * the Active tab shows one row and the Past tab shows two.
     */
    private void filterBookings() {
        List<BookingsResponse.BookingItem> filtered = new ArrayList<>();
        for (BookingsResponse.BookingItem item : allBookings) {
            boolean isPastTab = "completed".equalsIgnoreCase(item.status) || "cancelled".equalsIgnoreCase(item.status);
            if (showingActive && !isPastTab) {
                filtered.add(item);
            } else if (!showingActive && isPastTab) {
                filtered.add(item);
            }
        }
        // Gives the adapter a fresh list each time, so allBookings itself is never shown or
        // changed by the adapter.
        bookingsAdapter.setData(filtered);
        boolean isEmpty = filtered.isEmpty();
        // Exactly one of the empty view and the list is visible, depending on whether the current
        // tab has any rows.
        tvEmptyBookings.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rvBookings.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBookingClick(BookingsResponse.BookingItem booking) {
        // A row tap and the row's action menu both lead to the same order-details screen.
        openOrderDetails(booking);
    }

    @Override
    public void onActionMenuClick(BookingsResponse.BookingItem booking) {
        openOrderDetails(booking);
    }

    @Override
    public void onBookAgainClick(BookingsResponse.BookingItem booking) {
        // Put a service built from the booking into the cart and open the booking screen
        ServicesResponse.ServiceItem serviceToBook = new ServicesResponse.ServiceItem();
        // Builds a cart item from the booking's service id, name and total, so the booking screen
        // opens with that service at quantity 1.
        serviceToBook.id = booking.serviceId;
        serviceToBook.name = booking.serviceName;
        try {
            // Parses the total as a whole number. "450" becomes 450. A null total becomes "0" and
            // so 0. A value such as "450.00" throws, and the catch sets the price to 0.
            serviceToBook.price = Integer.parseInt(booking.totalAmount != null ? booking.totalAmount : "0");
        } catch (Exception e) {
            serviceToBook.price = 0;
        }

        // Goes through the shared CartManager instance, which is how BookingActivity receives the
        // item; nothing is passed in the Intent.
        CartManager.getInstance().setQuantity(serviceToBook, 1);
        Intent intent = new Intent(getContext(), BookingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTrackClick(BookingsResponse.BookingItem booking) {
        Intent intent = new Intent(getContext(), ClientLiveTrackingActivity.class);
        // The tracking screen reads the booking id under "booking_id", while order details read
        // the same id under "order_id".
        intent.putExtra("booking_id", booking.id);
        startActivity(intent);
    }

    @Override
    public void onChatClick(BookingsResponse.BookingItem booking) {
        Toast.makeText(getContext(), "Chatting regarding " + booking.serviceName, Toast.LENGTH_SHORT).show();
    }

    private void openOrderDetails(BookingsResponse.BookingItem booking) {
        Intent intent = new Intent(getContext(), ClientOrderDetailsActivity.class);
        // Passes the id, service name and status, so the details screen has them as extras
        // straight away.
        intent.putExtra("order_id", booking.id);
        intent.putExtra("service_name", booking.serviceName);
        intent.putExtra("status", booking.status);
        startActivity(intent);
    }

    private void loadBookings() {
        // Stops when the fragment is detached, because both the preferences lookup and the API
        // client need a Context.
        if (!isAdded() || getContext() == null) return;

        android.content.SharedPreferences prefs = getContext().getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
        // The login state comes only from this preference flag; a missing flag counts as logged
        // out.
        boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);

        if (!isLoggedIn) {
            swipeRefresh.setRefreshing(false);
            // Clearing and then filtering empties the list and makes the empty view visible before
            // its text is replaced with the login prompt.
            allBookings.clear();
            filterBookings();
            if (tvEmptyBookings instanceof TextView) {
                ((TextView) tvEmptyBookings).setText("Please login to view your bookings.\nTap here to login.");
                // While logged out, the empty view doubles as a link to LoginActivity.
                tvEmptyBookings.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                });
            }
            return;
        }

        // Signed in: the empty view is the plain "no bookings" text again, not the login prompt.
        if (tvEmptyBookings instanceof TextView) {
            ((TextView) tvEmptyBookings).setText(R.string.client_no_bookings);
            // Removes the login click that a logged-out load may have attached, so the "no
            // bookings" text does nothing when tapped.
            tvEmptyBookings.setOnClickListener(null);
        }
        // The spinner is turned on here so the first load also shows it, not only a
        // pull-to-refresh.
        swipeRefresh.setRefreshing(true);
        ClientApiClient.getApi(getContext()).getMyBookings().enqueue(new Callback<BookingsResponse>() {
            @Override
            public void onResponse(Call<BookingsResponse> call, Response<BookingsResponse> response) {
                // The response can arrive after the fragment has been removed, and its views must
                // not be touched then.
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // Takes the response list as the new allBookings; a null list is replaced with
                    // an empty one so filterBookings can loop over it.
                    allBookings = response.body().bookings;
                    if (allBookings == null) allBookings = new ArrayList<>();
                    filterBookings();
                } else {
                    // An error or unsuccessful response shows an empty tab rather than keeping
                    // stale bookings from an earlier load.
                    allBookings.clear();
                    filterBookings();
                }
            }

            @Override
            public void onFailure(Call<BookingsResponse> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                allBookings.clear();
                filterBookings();
                // Only a transport failure shows a toast. An unsuccessful response just shows the
                // empty view.
                if (getContext() != null) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
