/*
 * Drives the admin console's orders list and the order-details screen under Robolectric against
 * the in-process backend, and checks what the screens show and change against rows in its store.
 * Each test inserts its own booking through order(), opens the list with openOrders() and narrows
 * it to that booking with row(), which searches by the booking's unique address. row() needs
 * openOrders() to have run first, because both work through the activity field. Row buttons open
 * dialogs that are read back through ShadowDialog. toast() waits for the app's confirmation before
 * the test reads the booking map, whose fields the app's requests are expected to have changed.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;
import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.admin.NativeOrderDetailsActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.Store;

/** The admin orders screen and the order details screen, against the stand-in's bookings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AdminOrdersTest {
  /**
   * Counter that, together with the nanosecond clock, makes each booking's address unique, so a
   * search by address matches exactly one row even though all tests share one store.
   */
  private static int seq;
  /**
   * Backend store, written directly to set up bookings and read directly to check what the app's
   * requests changed.
   */
  private Store store;
  /**
   * Id of a seeded vendor, looked up by name; it is used as the assigned vendor in several
   * bookings.
   */
  private Object kamran;
  /**
   * Activity built by the latest openOrders() call; row() and the tests look up views and started
   * intents through it.
   */
  private NativeAdminMainActivity a;

  /**
   * Signing in as admin also starts the backend on first use and points the app's API client at
   * it, so the screens query this same store.
   */
  @Before
  public void signIn() throws Exception {
    Backend.signIn("admin");
    store = Backend.server().store;
    kamran = store.find("users", "name", "Kamran Ali").get("id");
  }

  /** A booking of the console's own client at an address no other booking has. */
  private Map<String, Object> order(String status, Object vendorId, String vendorStatus) {
    // The client is looked up by name on each call. A vendorId of 0 is what the unassigned tests
    // pass. The price of 1000 is what the edit and reload tests later read back as a double.
    return store.insert("bookings", "client_id", store.find("users", "name", "Usman Tariq").get("id"), "vendor_id", vendorId,
        "service_id", 5, "service_name", "Leakage Repair", "category", "plumber", "price", 1000, "status", status,
        "vendor_status", vendorStatus, "booking_date", "2026-12-20", "time_slot", "10:00 AM - 12:00 PM",
        "address", "Plot " + (++seq) + "-" + System.nanoTime(), "client_name", "Usman Tariq", "client_phone", "03001112233",
        "created_at", "2026-12-17 09:00:00");
  }

  /**
   * Each call builds a new activity and switches to Orders through the drawer menu. It then waits
   * until the spinner stops and at least one row is listed; an empty bookings table would make
   * idleUntil time out after ten seconds.
   */
  private RecyclerView openOrders() {
    a = Robolectric.buildActivity(NativeAdminMainActivity.class).setup().get();
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
    // Runs the posted screen switch so that the list and the refresh layout exist before they are
    // looked up.
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
    // The list arrives over HTTP from a worker thread, so one idle() is not enough; idleUntil
    // keeps parking on the main looper until the reply is posted and the condition holds.
    Backend.idleUntil(() -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() > 0);
    return rv;
  }

  /**
   * Filters by the booking's address without submitting the query. The count check guards the use
   * of child 0, which could otherwise be some other booking.
   */
  private View row(RecyclerView rv, Map<String, Object> order) {
    ((SearchView) a.findViewById(R.id.searchView)).setQuery((String) order.get("address"), false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, rv.getAdapter().getItemCount());
    return rv.getChildAt(0);
  }

  /**
   * Keeps only the digits of the chip's label, so a label such as "Started (12)" gives 12; a label
   * without digits makes parseInt throw.
   */
  private static int count(Chip chip) {
    return Integer.parseInt(chip.getText().toString().replaceAll("\\D", ""));
  }

  /**
   * Waits until the latest toast has exactly this text, since toasts follow replies that arrive
   * asynchronously.
   */
  private static void toast(String text) {
    Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** An in-progress order without a vendor status counts under Work Started, where its filter lists it. */
  @Test
  public void workStartedChipCountsWhatItsFilterLists() {
    // Counts are taken before and after the insert, so bookings left by other tests don't matter;
    // the second openOrders() builds a new activity that loads the new row.
    int[] before = workStarted(openOrders());
    // An empty vendor status is the case under test: the booking must still count and list under
    // Work Started.
    order("in_progress", kamran, "");
    int[] after = workStarted(openOrders());
    // The chip's count and the filtered list must each grow by one, so the chip and its filter
    // agree.
    assertEquals(before[0] + 1, after[0]);
    assertEquals(before[1] + 1, after[1]);
  }

  /** {chip count, rows listed with the chip checked}. */
  private int[] workStarted(RecyclerView rv) {
    // Clicking the chip applies its filter; idle() lets the adapter update before both numbers are
    // read.
    Chip chip = a.findViewById(R.id.chipWorkStarted);
    chip.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return new int[] {count(chip), rv.getAdapter().getItemCount()};
  }

  @Test
  public void searchFindsTheOrderOrShowsTheEmptyState() {
    // A pending booking with vendor 0 must show the UNASSIGNED label and the reference "#ORD-"
    // followed by its id.
    Map<String, Object> o = order("pending", 0, "");
    RecyclerView rv = openOrders();
    View r = row(rv, o);
    assertEquals("#ORD-" + o.get("id"), ((TextView) r.findViewById(R.id.tvOrderReference)).getText().toString());
    assertEquals("UNASSIGNED", ((TextView) r.findViewById(R.id.chipOrderStatus)).getText().toString());
    ((SearchView) a.findViewById(R.id.searchView)).setQuery("no such order anywhere", false);
    // A query that matches nothing must swap the list for the empty-state view.
    assertEquals(View.VISIBLE, a.findViewById(R.id.emptyStateView).getVisibility());
    assertEquals(View.GONE, rv.getVisibility());
  }

  @Test
  public void assignVendorFromTheList() {
    // Starts unassigned, so assigning changes both vendor_id and status.
    Map<String, Object> o = order("pending", 0, "");
    row(openOrders(), o).findViewById(R.id.btnAssign).performClick();
    // Vendors in the assign dialog load asynchronously, hence the wait for an adapter and laid-out
    // children.
    RecyclerView vendors = ShadowDialog.getLatestDialog().findViewById(R.id.rvVendors);
    Backend.idleUntil(() -> vendors.getAdapter() != null && vendors.getChildCount() > 0);
    View kamranRow = null;
    // Scans only laid-out children. The jobs count after the name depends on other bookings, so
    // only the prefix is matched; kamranRow stays null, and the click below throws, if the vendor
    // isn't among them.
    for (int i = 0; i < vendors.getChildCount(); i++) {
      TextView tv = vendors.getChildAt(i).findViewById(android.R.id.text1);
      if (tv.getText().toString().startsWith("Kamran Ali - Jobs done: ")) kamranRow = vendors.getChildAt(i);
    }
    kamranRow.performClick();
    toast("Assigned Successfully");
    // One click must both set the vendor and move the status to "assigned".
    assertEquals(kamran, o.get("vendor_id"));
    assertEquals("assigned", o.get("status"));
  }

  @Test
  public void updateStatusFromTheList() {
    // The status dialog must preselect the booking's current status before the new one is picked.
    Map<String, Object> o = order("assigned", kamran, "");
    row(openOrders(), o).findViewById(R.id.btnUpdateStatus).performClick();
    android.app.Dialog d = ShadowDialog.getLatestDialog();
    RadioGroup rg = d.findViewById(R.id.rgStatus);
    assertEquals(R.id.rbAssigned, rg.getCheckedRadioButtonId());
    rg.check(R.id.rbArrived);
    d.findViewById(R.id.btnSave).performClick();
    toast("Status updated");
    assertEquals("arrived", o.get("status"));
  }

  @Test
  public void editSavesTheOrderAndABadAmountIsRefused() {
    // The edit dialog shows the price as a double ("1000.0"), and the saved price is read back as
    // the Double 1750.0.
    Map<String, Object> o = order("pending", 0, "");
    RecyclerView rv = openOrders();
    row(rv, o).findViewById(R.id.btnEdit).performClick();
    android.app.Dialog d = ShadowDialog.getLatestDialog();
    TextView amount = d.findViewById(R.id.etTotalAmount);
    assertEquals("1000.0", amount.getText().toString());
    amount.setText("1750");
    ((RadioGroup) d.findViewById(R.id.rgStatus)).check(R.id.rbCompleted);
    d.findViewById(R.id.btnSaveOrder).performClick();
    toast("Order updated successfully");
    assertEquals(1750.0, o.get("price"));
    assertEquals("completed", o.get("status"));

    // Reusing child 0 works because the address search from row() is still applied, so the only
    // listed row is still this booking.
    rv.getChildAt(0).findViewById(R.id.btnEdit).performClick();
    d = ShadowDialog.getLatestDialog();
    ((TextView) d.findViewById(R.id.etTotalAmount)).setText("abc");
    // A non-numeric amount must be refused with a toast and leave the stored price at 1750.0.
    d.findViewById(R.id.btnSaveOrder).performClick();
    toast("Invalid total amount");
    assertEquals(1750.0, o.get("price"));
  }

  @Test
  public void reloadMissedOrderWithANewDate() {
    // Only a missed booking is expected to show Reload. Reloading sets the status back to pending
    // with the new date and slot, and keeps the price.
    Map<String, Object> o = order("missed", 0, "");
    View r = row(openOrders(), o);
    assertEquals(View.VISIBLE, r.findViewById(R.id.btnReload).getVisibility());
    r.findViewById(R.id.btnReload).performClick();
    android.app.Dialog d = ShadowDialog.getLatestDialog();
    ((TextView) d.findViewById(R.id.etNewDate)).setText("2026-12-30");
    ((TextView) d.findViewById(R.id.etNewTime)).setText("04:00 PM - 06:00 PM");
    d.findViewById(R.id.btnReloadOrder).performClick();
    toast("Order updated successfully");
    assertEquals("pending", o.get("status"));
    assertEquals("2026-12-30", o.get("booking_date"));
    assertEquals("04:00 PM - 06:00 PM", o.get("time_slot"));
    assertEquals(1000.0, o.get("price"));
  }

  /**
   * Adds a selfie row and a tool photo row for the booking, each with a file uploaded at a path
   * built from the booking id, so the photo dialog lists two and each image path has a file behind
   * it.
   */
  private Map<String, Object> withPhotos(Map<String, Object> o) {
    for (String type : new String[] {"selfie", "tool"}) {
      String path = "uploads/orders/" + o.get("id") + "_" + type + ".jpg";
      store.insert("order_photos", "booking_id", o.get("id"), "image_type", type, "service_name", "Leakage Repair",
          "image_path", path, "created_at", "2026-12-17 10:00:00");
      store.upload(path, Store.PLACEHOLDER);
    }
    return o;
  }

  @Test
  public void photosContactAndDetailsFromTheRow() throws Exception {
    // An in-progress booking with an assigned vendor, so the row shows the photo and vendor
    // contact buttons.
    Map<String, Object> o = withPhotos(order("in_progress", kamran, "work_started"));
    View r = row(openOrders(), o);
    r.findViewById(R.id.btnViewPhotos).performClick();
    RecyclerView photos = ShadowDialog.getLatestDialog().findViewById(R.id.rvPhotos);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, photos.getAdapter().getItemCount());
    // The selfie comes first, matching the order in which withPhotos() inserted the rows.
    assertEquals("📸 Selfie", ((TextView) photos.getChildAt(0).findViewById(R.id.tvPhotoLabel)).getText().toString());
    // the photo loads from the backend the app talks to
    Object request = photos.getChildAt(0).findViewById(R.id.ivPhoto).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
    // Glide keeps its pending request as a tag on the image view; its model field holds the URL
    // string the app built. Opening that URL proves it points at the running backend and reaches
    // the uploaded file.
    URL url = new URL((String) ReflectionHelpers.getField(request, "model"));
    assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
    // Dismissed so the row clicks below act on the activity, whose started intents are then read
    // in order.
    ShadowDialog.getLatestDialog().dismiss();

    // Call must start a dial intent with the assigned vendor's number; the messaging button then
    // opens a web link built from the same number.
    r.findViewById(R.id.btnVendorCall).performClick();
    Intent call = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:03004445566", call.getDataString());
    r.findViewById(R.id.btnVendorWhatsApp).performClick();
    assertEquals("https://wa.me/03004445566", shadowOf(a).getNextStartedActivity().getDataString());
    // Tapping the row itself opens the details screen with the booking id as an int extra.
    r.performClick();
    Intent details = shadowOf(a).getNextStartedActivity();
    assertEquals(NativeOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals(o.get("id"), details.getIntExtra("booking_id", 0));
  }

  @Test
  public void orderDetailsByBookingIdOrOrderIdString() {
    Map<String, Object> o = withPhotos(order("in_progress", kamran, "work_started"));
    // The cast picks the int overload of putExtra, so the details screen can read the id with
    // getIntExtra.
    Intent byId = new Intent().putExtra("booking_id", (int) o.get("id"));
    NativeOrderDetailsActivity d = Robolectric.buildActivity(NativeOrderDetailsActivity.class,
        byId.setClassName("com.zenrovio.app", NativeOrderDetailsActivity.class.getName())).setup().get();
    TextView vendor = d.findViewById(R.id.tvVendorName);
    // Waits for the loaded vendor name, then checks the photo count, one summary line (service,
    // quantity 1, price) and the timeline entry built from the creation status and time.
    Backend.idleUntil(() -> vendor.getText().toString().equals("Vendor: Kamran Ali"));
    assertEquals("2 photos", ((TextView) d.findViewById(R.id.tv_photo_count)).getText().toString());
    assertEquals("Leakage Repair x1 - Rs 1000",
        ((TextView) ((android.view.ViewGroup) d.findViewById(R.id.summaryItemsContainer)).getChildAt(0)).getText().toString());
    assertTrue(((TextView) d.findViewById(R.id.tv_timeline_header)).getText().toString().contains("• pending - 2026-12-17 09:00:00"));

    // Second path: the same id passed as a string under "ORDER_ID" must load the same booking.
    Intent byString = new Intent().putExtra("ORDER_ID", String.valueOf(o.get("id")));
    d = Robolectric.buildActivity(NativeOrderDetailsActivity.class,
        byString.setClassName("com.zenrovio.app", NativeOrderDetailsActivity.class.getName())).setup().get();
    TextView client = d.findViewById(R.id.tvClientName);
    Backend.idleUntil(() -> client.getText().toString().equals("Client: Usman Tariq"));
    assertEquals("Status: in_progress", ((TextView) d.findViewById(R.id.tvStatus)).getText().toString());
  }
}
