/*
 * Drives the client's booking screens against the in-process backend reached through Backend, and
 * checks their views and the intents they start. Rows are inserted straight into the server's
 * store, then the bookings list fragment, the order-details activity or the live-tracking activity
 * is opened. Each test first resets the client API and signs in as the client. Asynchronous
 * responses are awaited with Backend.idleUntil, which polls a view condition. The booking maps are
 * the live store rows, so a test can change a status mid-flow to act as a change made on the
 * server, and can read the server's edits back from the same map.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.fragments.client.ClientBookingsFragment;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** My bookings, booking details (cancel, rate and review), live tracking. */
@RunWith(RobolectricTestRunner.class)
public class ClientBookingsTest {
  /**
   * Taken from the server after sign-in; tests insert rows through it and read rows back from it.
   */
  private Store store;

  @Before
  public void signIn() throws Exception {
    // Reset comes before sign-in so that client API state left by an earlier test does not carry
    // into this one.
    ClientApiClient.reset();
    Backend.signIn("client");
    store = Backend.server().store;
  }

  /** A booking of the seeded client (id 1) in the given status, with the seeded vendor (id 2) or none. */
  private Map<String, Object> booking(String service, String status, int vendorId) {
    // The returned map holds the generated "id" that the tests pass as order_id or booking_id. A
    // vendorId of 0 leaves the booking unassigned, which the details screen shows as "Unassigned".
    // Price 2500 and service_id 1 are what Book Again is expected to put into the cart under key
    // "1".
    return store.insert("bookings", "client_id", 1, "vendor_id", vendorId, "service_id", 1, "service_name", service,
        "category", "ac-services", "price", 2500, "status", status, "vendor_status", "", "booking_date", "2026-12-22",
        "time_slot", "10:00 AM - 12:00 PM", "address", "House 12", "notes", "", "created_at", "2026-12-17 11:00:00");
  }

  /**
   * Builds and fully sets up a plain AppCompatActivity, then adds the fragment to its content view
   * with commitNow. This way the fragment's view exists as soon as host returns. It is static so
   * other test classes can host fragments the same way.
   */
  static <F extends Fragment> F host(F fragment) {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  /** The laid-out row of the list whose text view holds the text, or null. */
  static View row(RecyclerView rv, int textId, String text) {
    // Measures and lays out the list at an exact 1080 x 20000 so that every row of a short list
    // becomes a child view. Without this the RecyclerView has no children to search. contentEquals
    // compares the text as a CharSequence, so a styled TextView still matches.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 1080, 20000);
    for (int i = 0; i < rv.getChildCount(); i++) {
      TextView tv = rv.getChildAt(i).findViewById(textId);
      if (tv != null && text.contentEquals(tv.getText())) return rv.getChildAt(i);
    }
    return null;
  }

  private static Intent next(Fragment f) {
    // getNextStartedActivity removes the intent it returns, so each call consumes one launch, and
    // the asserts must follow the order of the clicks.
    return shadowOf(f.requireActivity()).getNextStartedActivity();
  }

  @Test
  public void myBookings_tabsRefreshDetailsTrackCallAndBookAgain() throws Exception {
    // Only active bookings load on the default tab, so the completed one must be absent until the
    // Past tab is chosen.
    Map<String, Object> pending = booking("Geyser Repair", "pending", 0);
    booking("Sofa Cleaning", "completed", 2);
    ClientBookingsFragment f = host(new ClientBookingsFragment());
    RecyclerView rv = f.requireView().findViewById(R.id.rvClientBookings);
    Backend.idleUntil(() -> row(rv, R.id.tvClientBookingService, "Geyser Repair") != null);
    assertEquals(null, row(rv, R.id.tvClientBookingService, "Sofa Cleaning"));

    // Tapping the row body opens the details screen with the booking's id and status. The row's
    // quick-track button opens live tracking with the same id under booking_id.
    View active = row(rv, R.id.tvClientBookingService, "Geyser Repair");
    active.performClick();
    Intent details = next(f);
    assertEquals(ClientOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals((int) pending.get("id"), details.getIntExtra("order_id", -1));
    assertEquals("pending", details.getStringExtra("status"));
    active.findViewById(R.id.btnQuickTrack).performClick();
    Intent track = next(f);
    assertEquals(ClientLiveTrackingActivity.class.getName(), track.getComponent().getClassName());
    assertEquals((int) pending.get("id"), track.getIntExtra("booking_id", -1));

    // Pull to refresh picks up a booking made elsewhere.
    booking("Wiring Repair", "confirmed", 0);
    SwipeRefreshLayout swipe = f.requireView().findViewById(R.id.clientBookingsSwipe);
    // The refresh listener is a private field of SwipeRefreshLayout. It is read by reflection and
    // called directly, which is what a pull gesture would trigger, without simulating touch.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    Backend.idleUntil(() -> row(rv, R.id.tvClientBookingService, "Wiring Repair") != null);

    // The Past tab filters the loaded list with no new wait. The status is shown in capitals, and
    // the vendor's name appears because vendor 2 is set.
    f.requireView().findViewById(R.id.tabBookingsPast).performClick();
    View past = row(rv, R.id.tvClientBookingService, "Sofa Cleaning");
    assertEquals("COMPLETED", ((TextView) past.findViewById(R.id.tvClientBookingStatus)).getText().toString());
    assertEquals("Ali Raza", ((TextView) past.findViewById(R.id.tvClientBookingVendor)).getText().toString());
    past.findViewById(R.id.btnCallVendor).performClick();
    assertEquals(Intent.ACTION_DIAL, next(f).getAction());

    // Book Again adds the booking's service to the CartManager singleton under its service id as a
    // string key. The item keeps the booking's name and price with quantity 1, and BookingActivity
    // opens.
    past.findViewById(R.id.btnBookAgain).performClick();
    assertEquals(BookingActivity.class.getName(), next(f).getComponent().getClassName());
    ServicesResponse.ServiceItem item = CartManager.getInstance().getCartServices().get("1");
    assertEquals("Sofa Cleaning", item.name);
    assertEquals(2500, item.price);
    assertEquals(Integer.valueOf(1), CartManager.getInstance().getCartQuantities().get("1"));
    // Quantity 0 takes the item out of the cart, so the next Book Again is checked on its own.
    CartManager.getInstance().setQuantity(item, 0);
    // The seeded Ceiling Fan Installation is service 3: booking it again puts that service in the cart.
    row(rv, R.id.tvClientBookingService, "Ceiling Fan Installation").findViewById(R.id.btnBookAgain).performClick();
    assertEquals("Ceiling Fan Installation", CartManager.getInstance().getCartServices().get("3").name);
    // The cart singleton outlives the test, so it is emptied here to keep later tests from seeing
    // these items.
    ClientShellTest.emptyCart();
  }

  @Test
  public void myBookings_loggedOutShowsLoginPrompt() {
    // Clearing client_prefs removes the saved session. The fragment then shows a login prompt
    // instead of loading, and tapping the prompt opens LoginActivity.
    RuntimeEnvironment.getApplication().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit().clear().commit();
    ClientBookingsFragment f = host(new ClientBookingsFragment());
    TextView empty = f.requireView().findViewById(R.id.tvEmptyBookings);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertTrue(empty.getText().toString().startsWith("Please login"));
    empty.performClick();
    assertEquals(LoginActivity.class.getName(), next(f).getComponent().getClassName());
  }

  private ClientOrderDetailsActivity details(Map<String, Object> b) {
    // Builds the same extras the list row sends (order_id, service_name, status). The screen still
    // loads the rest, so callers wait for a button's visibility before asserting.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ClientOrderDetailsActivity.class)
        .putExtra("order_id", (int) b.get("id")).putExtra("service_name", (String) b.get("service_name"))
        .putExtra("status", (String) b.get("status"));
    return Robolectric.buildActivity(ClientOrderDetailsActivity.class, i).setup().get();
  }

  private static void confirmLatestDialog() {
    // Cancelling asks for confirmation first, and this presses the positive button of the most
    // recent dialog.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void bookingDetails_cancelThenTheListShowsItUnderPast() {
    Map<String, Object> b = booking("AC Installation", "pending", 0);
    ClientOrderDetailsActivity a = details(b);
    Button cancel = a.findViewById(R.id.btnCancel);
    Backend.idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
    // The date and the time slot are joined by two spaces.
    assertEquals("2026-12-22  10:00 AM - 12:00 PM", ((TextView) a.findViewById(R.id.tvServiceDate)).getText().toString());
    assertEquals("Unassigned", ((TextView) a.findViewById(R.id.tvVendorName)).getText().toString());
    cancel.performClick();
    confirmLatestDialog();
    // The server's acceptance hides the cancel button, sets the store row to "cancelled" and makes
    // the label show it in capitals.
    Backend.idleUntil(() -> cancel.getVisibility() == View.GONE);
    assertEquals("cancelled", b.get("status"));
    assertEquals("CANCELLED", ((TextView) a.findViewById(R.id.tvStatus)).getText().toString());

    ClientBookingsFragment f = host(new ClientBookingsFragment());
    RecyclerView rv = f.requireView().findViewById(R.id.rvClientBookings);
    SwipeRefreshLayout swipe = f.requireView().findViewById(R.id.clientBookingsSwipe);
    // Waiting for refreshing to stop marks the first load as done. Only then can the absence of
    // the cancelled row be trusted.
    Backend.idleUntil(() -> !swipe.isRefreshing());
    assertEquals(null, row(rv, R.id.tvClientBookingService, "AC Installation"));
    f.requireView().findViewById(R.id.tabBookingsPast).performClick();
    assertNotNull(row(rv, R.id.tvClientBookingService, "AC Installation"));
  }

  @Test
  public void bookingDetails_cancelRefusedOnceTheFixerStarted() {
    Map<String, Object> b = booking("Leakage Repair", "confirmed", 0);
    ClientOrderDetailsActivity a = details(b);
    Button cancel = a.findViewById(R.id.btnCancel);
    Backend.idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
    // The status changes after the screen has loaded but before confirming. The screen still
    // offers cancel, the server refuses it, a toast explains why, and the row keeps its new
    // status.
    b.put("status", "in_progress");
    cancel.performClick();
    confirmLatestDialog();
    Backend.idleUntil(() -> "This booking can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("in_progress", b.get("status"));
  }

  @Test
  public void bookingDetails_rateAndReviewACompletedBooking() {
    // A completed booking with a vendor shows the rate button and the vendor's phone, and hides
    // cancel.
    Map<String, Object> b = booking("Whitening Facial", "completed", 2);
    ClientOrderDetailsActivity a = details(b);
    Button rate = a.findViewById(R.id.btnRateService);
    Backend.idleUntil(() -> rate.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, a.findViewById(R.id.btnCancel).getVisibility());
    assertEquals("03007654321", ((TextView) a.findViewById(R.id.tvVendorPhone)).getText().toString());

    rate.performClick();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    // Submitting with no star is rejected by a toast. Tapping star4 then gives a rating of 4.
    dialog.findViewById(R.id.btnSubmitReview).performClick();
    assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast());
    dialog.findViewById(R.id.star4).performClick();
    ((TextView) dialog.findViewById(R.id.etReviewText)).setText("Quick and tidy");
    dialog.findViewById(R.id.btnSubmitReview).performClick();
    // After a successful submit the rate button is hidden, and a review row keyed by booking_id
    // holds the rating and text.
    Backend.idleUntil(() -> rate.getVisibility() == View.GONE);
    Map<String, Object> review = store.find("reviews", "booking_id", b.get("id"));
    assertEquals(4, review.get("rating"));
    assertEquals("Quick and tidy", review.get("review"));
  }

  @Test
  public void liveTracking_refreshesWhileOpenAndContactsTheFixer() {
    // An assigned booking with vendor 2, so the tracking screen can show the vendor and contact
    // buttons.
    Map<String, Object> b = booking("AC General Service", "assigned", 2);
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ClientLiveTrackingActivity.class)
        .putExtra("booking_id", (int) b.get("id"));
    ClientLiveTrackingActivity a = Robolectric.buildActivity(ClientLiveTrackingActivity.class, i).setup().get();
    TextView status = a.findViewById(R.id.tvStatus);
    Backend.idleUntil(() -> "ASSIGNED".contentEquals(status.getText()));
    assertEquals("Ali Raza", ((TextView) a.findViewById(R.id.tvVendorName)).getText().toString());

    b.put("status", "in_progress");
    // Advancing the main looper 15 seconds lets the screen's timed reload run and pick up the
    // store change. "in_progress" is shown as "IN PROGRESS", with the underscore turned into a
    // space and the text put in capitals.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    Backend.idleUntil(() -> "IN PROGRESS".contentEquals(status.getText()));

    // The call button dials a tel: URI with the vendor's phone. The WhatsApp button opens a web
    // chat link built from the same number.
    a.findViewById(R.id.btnVendorCall).performClick();
    assertEquals("tel:03007654321", shadowOf(a).getNextStartedActivity().getData().toString());
    a.findViewById(R.id.btnVendorWhatsApp).performClick();
    assertEquals("https://wa.me/03007654321", shadowOf(a).getNextStartedActivity().getData().toString());
  }
}
