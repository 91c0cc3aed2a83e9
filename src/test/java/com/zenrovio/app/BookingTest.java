/*
 * Tests BookingActivity's booking paths, coupon handling and offline queue against the in-process
 * backend. Setup empties the cart, signs in as client and stores a client address and coordinates,
 * which the screen shows as the selected address. Teardown empties the cart again and calls
 * Backend.server() to point the API client back at the backend after the offline test redirected
 * it. pickSlot() and swipe() drive the date, slot and swipe-to-confirm controls, and
 * bookingsWithNotes() finds stored rows by the notes each test types.
 */
package com.zenrovio.app;

import static com.zenrovio.app.ClientShellTest.idle;
import static com.zenrovio.app.Backend.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.components.SwipeConfirmButton;
import com.zenrovio.app.models.booking.BookingRequest;
import com.zenrovio.app.models.client.BookingsResponse;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.OfflineBookingManager;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServer;

/** BookingActivity: the order from the cart, one service, "book again" or the dealer screen; coupon; offline queue. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
  /**
   * Running backend; its store is read to check which bookings were saved.
   */
  private StubServer server;
  private Context app;

  @Before
  public void signIn() throws Exception {
    // CartManager is a single shared instance, so items left by another test would otherwise
    // appear in this one's cart.
    ClientShellTest.emptyCart();
    server = Backend.server();
    Backend.signIn("client");
    app = RuntimeEnvironment.getApplication();
    // The saved address is what the screen shows as the selected address.
    app.getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit()
        .putString("client_address", "House 7, Street 9, G-11, Islamabad").putString("client_lat", "33.68")
        .putString("client_lng", "73.0").commit();
  }

  @After
  public void reset() throws Exception {
    ClientShellTest.emptyCart();
    // Restores the API base URL in case a test pointed it at a closed port.
    Backend.server();
  }

  /**
   * Runs the activity through setup() with the given intent extras.
   */
  private static BookingActivity open(Intent intent) {
    return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
  }

  /** Picks tomorrow (today's hours may be over) and its first slot. */
  static void pickSlot(BookingActivity a) {
    ((LinearLayout) a.findViewById(R.id.dateSlotsContainer)).getChildAt(1).performClick();
    // Robolectric doesn't lay out the slot list after the date changes, so layout() gives it view
    // holders; position 0 is the first slot, stored as 09:00 AM in the cart test.
    RecyclerView slots = a.findViewById(R.id.rvTimeSlots);
    layout(slots);
    slots.findViewHolderForAdapterPosition(0).itemView.performClick();
  }

  /**
   * Lays the button out at 600 by 150 px and drags along its middle (y 75) from x 20 to x 590,
   * almost its full width, so the slide passes the point where it confirms.
   */
  static void swipe(BookingActivity a) {
    SwipeConfirmButton b = a.findViewById(R.id.btnPlaceOrder);
    b.layout(0, 0, 600, 150);
    b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 75, 0));
    b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 590, 75, 0));
    b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 590, 75, 0));
    idle(400);
  }

  private List<Map<String, Object>> bookingsWithNotes(String notes) {
    // Tests type a distinct note, so the rows each test saved can be found in a store shared with
    // other tests.
    return server.store.where("bookings", "notes", notes);
  }

  @Test
  public void cartBookingWithCouponIsStoredForTheClient() throws Exception {
    // Two cart lines: 4000 × 1 + 800 × 2 = 5600, the total checked below.
    Intent intent = new Intent(app, BookingActivity.class).putExtra("cart_data",
        "[{\"id\":\"2\",\"name\":\"AC Installation\",\"price\":4000,\"quantity\":1,\"category\":\"ac-services\"},"
            + "{\"id\":\"3\",\"name\":\"Ceiling Fan Installation\",\"price\":800,\"quantity\":2}]");
    // The AC item is also put in CartManager, so the check that the cart is cleared after ordering
    // has something to clear.
    CartManager.getInstance().setQuantity(ClientShellTest.service("2", "AC Installation", 4000), 1);
    BookingActivity a = open(intent);
    assertEquals(2, ((LinearLayout) a.findViewById(R.id.cartItemsContainer)).getChildCount());
    assertEquals("House 7, Street 9, G-11, Islamabad", ((TextView) a.findViewById(R.id.tvSelectedAddress)).getText().toString());
    assertEquals("Total: Rs 5600", ((TextView) a.findViewById(R.id.tvSummaryTotal)).getText().toString());

    pickSlot(a);
    ((EditText) a.findViewById(R.id.etBookingNotes)).setText("Gate code 44");
    ((EditText) a.findViewById(R.id.etCouponCode)).setText("SAVE10");
    a.findViewById(R.id.btnApplyCoupon).performClick();
    Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.tvSummaryTotal)).getText().toString().contains("off"));
    // SAVE10 takes 10%: 5600 × 0.10 = 560 off, leaving 5040.
    assertEquals("Total: Rs 5040 (Rs 560 off)", ((TextView) a.findViewById(R.id.tvSummaryTotal)).getText().toString());
    assertEquals("Coupon applied! You save Rs 560", ShadowToast.getTextOfLatestToast());

    swipe(a);
    // Placing the order finishes the screen and opens the client home on its bookings tab.
    Backend.idleUntil(a::isFinishing);
    Intent home = shadowOf(a).getNextStartedActivity();
    assertEquals(ClientMainActivity.class.getName(), home.getComponent().getClassName());
    assertEquals(R.id.nav_client_bookings, home.getIntExtra("switch_tab", -1));
    assertEquals(0, CartManager.getInstance().getTotalItems());
    List<Map<String, Object>> rows = bookingsWithNotes("Gate code 44");
    // One booking row per cart line, each with the notes, slot start and coupon; client 1 is the
    // signed-in client.
    assertEquals(2, rows.size());
    assertEquals(1, rows.get(0).get("client_id"));
    assertEquals("AC Installation", rows.get(0).get("service_name"));
    assertEquals("09:00 AM", rows.get(0).get("time_slot"));
    assertEquals("SAVE10", rows.get(0).get("coupon_code"));
    assertEquals(2, rows.get(1).get("quantity"));
    // the order is listed in the client's bookings at what it was charged: 2 fans, and the coupon's Rs 560 off
    List<BookingsResponse.BookingItem> mine = ClientApiClient.getApi(app).getMyBookings().execute().body().bookings;
    // Charged amounts show where the discount went: the first item is charged 4000 − 560 = 3440,
    // carrying the whole discount, and the fans 2 × 800 = 1600.
    assertTrue(mine.stream().anyMatch(b -> b.id == (int) rows.get(0).get("id") && "AC Installation".equals(b.serviceName)
        && "3440".equals(b.totalAmount)));
    assertTrue(mine.stream().anyMatch(b -> b.id == (int) rows.get(1).get("id") && "1600".equals(b.totalAmount)));
  }

  @Test
  public void oneServiceFromTheDealerScreenIsBookedForTheCustomer() throws Exception {
    // Signing in as dealer replaces the client session from setup, so the booking is made for the
    // customer named in the extras.
    Backend.signIn("dealer");
    Intent intent = new Intent(app, BookingActivity.class).putExtra("service_id", "svc-001new") // from the app's own catalogue
        .putExtra("service_name", "AC Repairing").putExtra("service_price", 500).putExtra("service_category", "ac-services")
        .putExtra("dealer_client_name", "Bilal Ahmed").putExtra("dealer_client_phone", "03111111111");
    BookingActivity a = open(intent);
    pickSlot(a);
    ((EditText) a.findViewById(R.id.etBookingNotes)).setText("dealer order");
    swipe(a);
    Backend.idleUntil(a::isFinishing);
    // Unlike the client path, the dealer path must finish without opening the client home.
    assertNull(shadowOf(a).getNextStartedActivity());
    Map<String, Object> row = bookingsWithNotes("dealer order").get(0);
    assertEquals("Bilal Ahmed", row.get("client_name"));
    assertEquals("03111111111", row.get("client_phone"));
    // 4 is the signed-in dealer's user id in the seeded data.
    assertEquals(4, row.get("dealer_id"));
    assertEquals("AC Repairing", row.get("service_name"));
  }

  @Test
  public void bookAgainUsesTheCartAndChecksSlotAndCoupon() throws Exception {
    // Without extras the screen books whatever CartManager holds.
    CartManager.getInstance().setQuantity(ClientShellTest.service("1", "AC General Service", 2500), 1);
    BookingActivity a = open(new Intent(app, BookingActivity.class));
    LinearLayout rows = a.findViewById(R.id.cartItemsContainer);
    assertEquals(1, rows.getChildCount());
    assertEquals("AC General Service", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());

    // Swiping before a slot is picked must be refused, and an unknown coupon must leave the total
    // at 2500.
    swipe(a);
    assertEquals("Please select a time slot", ShadowToast.getTextOfLatestToast());
    ((EditText) a.findViewById(R.id.etCouponCode)).setText("NOPE");
    a.findViewById(R.id.btnApplyCoupon).performClick();
    Backend.idleUntil(() -> "Invalid or expired coupon code".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Total: Rs 2500", ((TextView) a.findViewById(R.id.tvSummaryTotal)).getText().toString());

    // With an empty cart and no extras, placing is refused even after a slot is picked.
    ClientShellTest.emptyCart();
    BookingActivity empty = open(new Intent(app, BookingActivity.class));
    pickSlot(empty);
    swipe(empty);
    assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
  }

  @Test
  @Config(qualifiers = "ldpi")
  public void timeSlotsKeepTheirHeightOnALowDensityScreen() {
    // At ldpi density 0.75, a 52dp slot height becomes 52 × 0.75 = 39 px.
    BookingActivity a = open(new Intent(app, BookingActivity.class).putExtra("service_id", "1")
        .putExtra("service_name", "AC General Service").putExtra("service_price", 2500));
    pickSlot(a);
    RecyclerView slots = a.findViewById(R.id.rvTimeSlots);
    assertEquals(39, slots.getChildAt(0).getLayoutParams().height); // 52dp at density 0.75
  }

  @Test
  public void offlineBookingTheServerRefusesIsNotReportedAsSynced() {
    // The request is built and queued directly, as if saved offline earlier; its coupon is one the
    // server refuses.
    BookingRequest.ServiceItem item = new BookingRequest.ServiceItem();
    item.id = "1";
    item.price = 2500;
    item.quantity = 1;
    BookingRequest request = new BookingRequest();
    request.services = List.of(item);
    request.scheduledDate = java.time.LocalDate.now().plusDays(1).toString();
    request.scheduledTime = "10:00 AM - 12:00 PM";
    request.address = "House 7, Street 9, G-11, Islamabad";
    request.couponCode = "OLD50"; // expired while the booking waited
    OfflineBookingManager.queueBooking(app, request);
    try {
      // Opening the home starts syncing the queue; a refused booking must stay queued, not be
      // reported as synced.
      Robolectric.buildActivity(ClientMainActivity.class).setup();
      Backend.idleUntil(() -> "Some offline bookings could not be synced".equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(1, OfflineBookingManager.getQueuedBookings(app).size());
    } finally {
      // Clears the queue even if an assertion fails, so the refused booking doesn't stay queued.
      OfflineBookingManager.clearQueue(app);
    }
  }

  @Test
  public void offlineBookingIsQueuedAndSyncedWithTheApiToken() throws Exception {
    // The home the booking is made from; it is destroyed later because placing the booking cleared
    // the task.
    ActivityController<ClientMainActivity> bookedFrom = Robolectric.buildActivity(ClientMainActivity.class).setup();
    int closed;
    // The port is free when bound and nothing listens on it once the socket closes, so requests
    // fail to connect and the booking is queued.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    ApiClient.setBaseUrl("http://127.0.0.1:" + closed + "/");
    BookingActivity a = open(new Intent(app, BookingActivity.class).putExtra("service_id", "1")
        .putExtra("service_name", "AC General Service").putExtra("service_price", 2500));
    pickSlot(a);
    ((EditText) a.findViewById(R.id.etBookingNotes)).setText("queued while offline");
    swipe(a);
    Backend.idleUntil(a::isFinishing);
    // The booking must be queued on the device and absent from the server.
    assertEquals(1, OfflineBookingManager.getQueuedBookings(app).size());
    assertTrue(bookingsWithNotes("queued while offline").isEmpty());
    bookedFrom.destroy(); // the booking cleared the task
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    NetworkInfo network = cm.getActiveNetworkInfo();
    // With no active network, the home opened here can't sync yet.
    shadowOf(cm).setActiveNetworkInfo(null);
    Robolectric.buildActivity(ClientMainActivity.class).setup(); // the home it opened, while still offline

    // Back online: only the stored api_token authenticates the sync (no session cookie).
    Backend.server();
    CookieManager.getInstance().removeAllCookies(null);
    // Restoring the network and calling each registered callback's onAvailable reproduces a
    // reconnect, which is what starts the sync.
    shadowOf(cm).setActiveNetworkInfo(network);
    for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
    Backend.idleUntil(() -> OfflineBookingManager.getQueuedBookings(app).isEmpty());
    assertEquals(1, bookingsWithNotes("queued while offline").size());
    // Client 1 shows that the stored token identified the signed-in client.
    assertEquals(1, bookingsWithNotes("queued while offline").get(0).get("client_id"));
    assertEquals("Offline bookings synced successfully!", ShadowToast.getTextOfLatestToast());
  }
}
