/*
 * Tests the vendor's home screen, MainActivity with its VendorDashboardFragment, and the order
 * adapters it uses, signed in as the seeded vendor. start() and finish() wrap every test. The
 * vendor's store row is copied before each test and restored in place after it, and every booking
 * made through booking() is recorded in made and set to cancelled. Tests change the live rows in
 * the server's store directly, then wait with Backend.idleUntil for the screen to catch up with
 * the network replies. Two tests bind adapters outside any activity through list() and row().
 */
package com.zenrovio.app;

import static com.zenrovio.app.Backend.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrovio.app.adapters.OrderAdapter;
import com.zenrovio.app.adapters.SlimOrderAdapter;
import com.zenrovio.app.adapters.TimelineAdapter;
import com.zenrovio.app.fragments.VendorDashboardFragment;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.services.VendorOnlineService;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.Store;

/** The vendor home (MainActivity) and its dashboard, as the seeded vendor. */
@RunWith(RobolectricTestRunner.class)
public class VendorHomeTest {
  /**
   * Bookings made by the current test, for finish() to cancel.
   */
  static final List<Map<String, Object>> made = new ArrayList<>();
  /**
   * vendor is the live row in the store, so putting a key changes what the server answers; saved
   * is a copy of it from the start of the test.
   */
  static Map<String, Object> vendor, saved;
  /**
   * The Backend server's shared store, taken again at each start().
   */
  static Store store;

  /** Signs the vendor in and keeps its row, put back as it was after each test. */
  static void start() throws Exception {
    Backend.signIn("vendor");
    // The vendor accepted the privacy policy at an earlier sign-in.
    RuntimeEnvironment.getApplication().getSharedPreferences("fixer_prefs", android.content.Context.MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).commit();
    store = Backend.server().store;
    // Found by its seeded phone number, so this is the row the server itself reads and writes.
    vendor = store.find("users", "phone", Store.VENDOR_PHONE);
    // A copy of the row's entries, which finish() writes back.
    saved = new HashMap<>(vendor);
  }

  /** Puts the vendor row back and closes the bookings the test made, so no order stays active. */
  static void finish() {
    // Cleared and refilled rather than replaced, because the store and the vendor field hold this
    // same map object.
    vendor.clear();
    vendor.putAll(saved);
    // Both status fields are set to cancelled; the rows stay in the table.
    for (Map<String, Object> b : made) { b.put("status", "cancelled"); b.put("vendor_status", "cancelled"); }
    made.clear();
  }

  /** A new booking of the seeded client: open ("pending", no vendor) or held by the vendor at a vendor_status. */
  static Map<String, Object> booking(String service, String category, String vendorStatus) throws Exception {
    // A null vendorStatus gives an open booking: vendor_id 0, status pending and an empty
    // vendor_status; otherwise the booking is assigned to this vendor at the given vendor_status.
    boolean open = vendorStatus == null;
    Map<String, Object> b = Backend.server().store.insert("bookings", "client_id", 1, "vendor_id", open ? 0 : vendor.get("id"),
        "service_id", 1, "service_name", service, "category", category, "price", 2500, "status", open ? "pending" : "assigned",
        "vendor_status", open ? "" : vendorStatus, "booking_date", "2026-12-20", "time_slot", "10:00 AM - 12:00 PM",
        "address", "House 12, F-8/3, Islamabad", "lat", 33.7104, "lng", 73.0365, "notes", "", "client_name", "Sara Khan",
        "client_phone", Store.CLIENT_PHONE, "created_at", "2026-12-17 10:00:00");
    // Recorded so finish() cancels the booking after the test.
    made.add(b);
    return b;
  }

  static String title(Dialog d) {
    // Reads the AppCompat title view; String.valueOf turns missing text into "null" instead of
    // failing.
    return String.valueOf(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
  }

  /**
   * The latest toast's text, or "null" when none was shown, so checks such as startsWith can be
   * polled before any toast.
   */
  static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

  /** The vendor's session runs out on the server: later calls are answered 401. */
  static void expireSession() { store.sessions.values().removeIf(id -> id.equals(vendor.get("id"))); }

  @Before public void setUp() throws Exception { start(); }
  @After public void tearDown() { finish(); }

  private VendorDashboardFragment dashboard(MainActivity a) {
    // The dashboard is whatever fragment sits in fragment_container; the cast fails if another tab
    // is showing.
    return (VendorDashboardFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  @Test
  public void homeShowsTheDashboardAndResumesTheActiveOrder() throws Exception {
    // A booking held at arrived is the vendor's active order.
    Map<String, Object> active = booking("Wiring Repair", "electrician", "arrived");
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(R.id.nav_home, a.getBottomNavigationView().getSelectedItemId());
    assertNotNull(dashboard(a));
    // The bottom navigation holds five tabs.
    assertEquals(5, a.getBottomNavigationView().getMenu().size());

    // Resuming the active order needs the server's reply, so the test waits for the started
    // activity.
    Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(OrderExecutionActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(active.get("id"), next.getIntExtra(OrderExecutionActivity.EXTRA_ORDER_ID, -1));
    // The active order's id is also saved in fixer_prefs as active_order_id, the key the splash
    // routes on.
    assertEquals(active.get("id"), a.getSharedPreferences("fixer_prefs", 0).getInt("active_order_id", -1));
  }

  @Test
  public void navTargetProfileSelectsTheProfileTab() {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NAV_TARGET", "profile");
    // Created only: the profile tab's own layout is another area's.
    MainActivity a = Robolectric.buildActivity(MainActivity.class, i).create().get();
    // NAV_TARGET profile selects the profile tab and puts ProfileFragment in the container.
    assertEquals(R.id.nav_profile, a.getBottomNavigationView().getSelectedItemId());
    assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
  }

  @Test
  public void orderIdExtraOpensThatOrdersSheetAndWelcomeExtraGreets() throws Exception {
    Map<String, Object> b = booking("Leakage Repair", "plumber", null);
    // The order id is passed as a String extra.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("EXTRA_ORDER_ID", String.valueOf(b.get("id"))).putExtra("NAV_TARGET", "home");
    Robolectric.buildActivity(MainActivity.class, i).setup();
    // The order is fetched before its sheet opens, so the test waits for a BottomSheetDialog.
    Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    assertEquals("Leakage Repair", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_modal_service)).getText().toString());

    i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("SHOW_WELCOME_POPUP", true);
    Robolectric.buildActivity(MainActivity.class, i).setup();
    // No idling here: the welcome dialog is already shown once setup returns.
    assertTrue(title(ShadowDialog.getLatestDialog()).contains("Welcome"));
  }

  @Test
  public void dashboardGoesOnlineListsAndAcceptsAnOrder() throws Exception {
    Map<String, Object> b = booking("Ceiling Fan Installation", "electrician", null);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View v = dashboard(a).getView();
    RecyclerView rv = v.findViewById(R.id.rv_available_orders);
    // Both must hold before the click: rows from the order list, and the switch enabled, which it
    // is not at first.
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() > 0 && ((SwitchMaterial) v.findViewById(R.id.switch_online)).isEnabled());

    v.findViewById(R.id.switch_online).performClick();
    // Going online is checked at the vendor's server row, then at the toast and the badge.
    Backend.idleUntil(() -> Boolean.TRUE.equals(vendor.get("is_online")));
    Backend.idleUntil(() -> toast().startsWith("You are now Online"));
    assertEquals("LIVE", ((TextView) v.findViewById(R.id.live_badge_text)).getText().toString());
    // Going online starts VendorOnlineService; Robolectric only records the start, so the test
    // creates and starts the service from that intent itself to see its foreground notification.
    Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(VendorOnlineService.class.getName(), service.getComponent().getClassName());
    VendorOnlineService s = Robolectric.buildService(VendorOnlineService.class, service).create().startCommand(0, 1).get();
    assertNotNull(shadowOf(s).getLastForegroundNotification());

    // Rows exist only after a layout pass, so the list is laid out before its first row is used.
    layout(rv);
    rv.getChildAt(0).findViewById(R.id.btn_accept_order).performClick();
    Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    assertEquals(b.get("id"), shadowOf(a).getNextStartedActivity().getIntExtra(OrderExecutionActivity.EXTRA_ORDER_ID, -1));
    // Accepting writes the vendor into the booking, marks it assigned and opens
    // OrderExecutionActivity for it.
    assertEquals(vendor.get("id"), b.get("vendor_id"));
    assertEquals("assigned", b.get("status"));
  }

  @Test
  public void newOrderPopupRejectsAndDailyRewardCollects() throws Exception {
    // Online both at the server and in the cached prefs, so the switch is on whichever answer the
    // dashboard uses.
    vendor.put("is_online", true);
    // Online as the dashboard caches it: the server's value counts only if it answers before the order list.
    RuntimeEnvironment.getApplication().getSharedPreferences("vendor_status_prefs", 0).edit().putBoolean("is_online", true).commit();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    View v = dashboard(c.get()).getView();
    RecyclerView rv = v.findViewById(R.id.rv_available_orders);
    Backend.idleUntil(() -> ((SwitchMaterial) v.findViewById(R.id.switch_online)).isChecked() && rv.getAdapter().getItemCount() >= 0);
    // The reward card shows once the dashboard has loaded the reward state.
    Backend.idleUntil(() -> v.findViewById(R.id.dailyRewardCard).getVisibility() == View.VISIBLE);
    int before = rv.getAdapter().getItemCount();
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == before);
    // The booking is made after the first list has loaded, so it is new to the dashboard.
    Map<String, Object> b = booking("AC Installation", "ac-services", null);
    // Pausing and resuming makes the dashboard fetch again, and the new booking appears in the
    // new-order popup.
    c.pause().resume();
    Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRejectOrder) != null);
    Dialog popup = ShadowDialog.getLatestDialog();
    assertEquals("AC Installation", ((TextView) popup.findViewById(R.id.tvNewOrderService)).getText().toString());
    popup.findViewById(R.id.btnRejectOrder).performClick();
    // Rejecting records a row in order_rejections and shows the skipped toast.
    Backend.idleUntil(() -> toast().equals("Order skipped"));
    assertFalse(store.where("order_rejections", "booking_id", b.get("id")).isEmpty());
    // Another refresh shows the rejected booking under missed orders.
    c.pause().resume();
    Backend.idleUntil(() -> v.findViewById(R.id.missed_orders_section).getVisibility() == View.VISIBLE);

    // wallet_balance is read through its string form, so a number or a text value both parse.
    double wallet = Double.parseDouble(String.valueOf(vendor.get("wallet_balance")));
    TextView collect = v.findViewById(R.id.btnCollectReward);
    assertTrue(collect.getText().toString().startsWith("🎁 Collect Rs. "));
    collect.performClick();
    Backend.idleUntil(() -> toast().contains("added to wallet"));
    // Collecting raises the balance in the vendor's row.
    assertTrue(Double.parseDouble(String.valueOf(vendor.get("wallet_balance"))) > wallet);
    Backend.idleUntil(() -> collect.getText().toString().startsWith("✅ Collected"));
    // The collected reward is cleared so later tests find the reward collectable again.
    Backend.server().store.table("daily_rewards").clear();
  }

  @Test
  public void collectRefusedForAnExpiredSessionOffersARetry() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    TextView collect = dashboard(a).getView().findViewById(R.id.btnCollectReward);
    // The button must be enabled and offering a reward before the session is expired.
    Backend.idleUntil(() -> collect.isEnabled() && collect.getText().toString().startsWith("🎁 Collect Rs. "));
    // From here the server answers 401, so the collect request fails.
    expireSession();
    collect.performClick();
    Backend.idleUntil(() -> collect.isEnabled());
    // After the failure the button is enabled again and reads Retry, and no reward row was
    // written.
    assertEquals("🎁 Retry", collect.getText().toString());
    assertTrue(store.where("daily_rewards", "vendor_id", vendor.get("id")).isEmpty());
  }

  @Test
  public void goingOnlineThenLeavingBeforeTheReplyStillStartsTheService() throws Exception {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    SwitchMaterial sw = dashboard(c.get()).getView().findViewById(R.id.switch_online);
    Backend.idleUntil(sw::isEnabled);
    sw.performClick();
    // The screen is destroyed before the online reply arrives.
    c.pause().stop().destroy();
    // The reply still starts the service, sets is_online at the server and shows the toast with
    // the screen gone.
    Backend.idleUntil(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    assertEquals(true, vendor.get("is_online"));
    assertEquals("You are now Online! 🎉", toast());
  }

  @Test
  public void acceptingThenLeavingBeforeTheReplyLeavesTheOrderAssigned() throws Exception {
    Map<String, Object> b = booking("Ceiling Fan Installation", "electrician", null);
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    RecyclerView rv = dashboard(c.get()).getView().findViewById(R.id.rv_available_orders);
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
    layout(rv);
    rv.getChildAt(0).findViewById(R.id.btn_accept_order).performClick();
    c.pause().stop().destroy();
    // The accept request still reaches the server after the screen is gone, and the booking is
    // assigned.
    Backend.idleUntil(() -> "assigned".equals(b.get("status")));
    // The test passes only if the late reply reaching the destroyed screen does not throw.
    Backend.idleFor(1000); // the reply reaches the closed screen
    assertEquals(vendor.get("id"), b.get("vendor_id"));
  }

  @Test
  public void liveDotLosesTheOfflineTintWhenBackOnline() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View v = dashboard(a).getView();
    SwitchMaterial sw = v.findViewById(R.id.switch_online);
    View dot = v.findViewById(R.id.live_dot);
    Backend.idleUntil(sw::isEnabled);
    // On, off and on again, so the last pass checks that the tint set while offline is cleared.
    for (boolean online : new boolean[] {true, false, true}) {
      sw.performClick();
      Backend.idleUntil(() -> ((TextView) v.findViewById(R.id.live_badge_text)).getText().toString().equals(online ? "LIVE" : "OFFLINE"));
      // The dot's background is a BitmapDrawable whose tint is read from its private state; null
      // means untinted.
      Object tint = ReflectionHelpers.getField(ReflectionHelpers.getField(dot.getBackground(), "mBitmapState"), "mTint");
      assertEquals(online, tint == null);
      // Each switch to online starts VendorOnlineService and each switch to offline stops it.
      Intent service = online ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
          : shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
      assertEquals(VendorOnlineService.class.getName(), service.getComponent().getClassName());
    }
  }

  @Test
  public void approvalStatesBlockTheSwitchWithTheirPopups() throws Exception {
    // status is changed on the live row; finish() puts it back.
    vendor.put("status", "pending");
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    assertEquals("⏳ Verification Pending", title(ShadowDialog.getLatestDialog()));
    assertFalse(dashboard(a).getView().findViewById(R.id.switch_online).isEnabled());
    // Cleared so the next getLatestDialog can't return this dialog.
    ShadowDialog.reset();

    vendor.put("status", "rejected");
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    Dialog d = ShadowDialog.getLatestDialog();
    assertEquals("⚠️ Action Required", title(d));
    ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
    // The button's action runs through the main looper before the onboarding screen is started.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(VendorOnboardingActivity.class.getName(), next.getComponent().getClassName());
    ShadowDialog.reset();

    vendor.put("status", "approved");
    // An approved status with a suspended account gives no dialog, only the empty-state title, and
    // the switch stays disabled.
    vendor.put("account_status", "suspended");
    a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View v = dashboard(a).getView();
    TextView empty = v.findViewById(R.id.txt_empty_title);
    Backend.idleUntil(() -> empty.getText().toString().equals("❌ Account Not Approved"));
    assertFalse(v.findViewById(R.id.switch_online).isEnabled());
    // Null means something only because dialogs were reset above.
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void orderCardAndTimelineRowsBind() {
    // Orders are built by hand, with no server, and bound in a bare RecyclerView.
    Order o = new Order();
    o.id = 41;
    o.serviceName = "AC General Service";
    o.totalAmount = 2500;
    o.clientName = "Sara Khan";
    List<Order> list = new ArrayList<>();
    list.add(o);
    List<Order> opened = new ArrayList<>();
    OrderAdapter cards = new OrderAdapter(new OrderAdapter.OnOrderClickListener() {
      @Override public void onOpen(Order order) { opened.add(order); }
      @Override public void onAccept(Order order) {}
      @Override public void onReject(Order order) {}
      @Override public void onIgnore(Order order) {}
    });
    cards.setOrders(list);
    View card = row(cards);
    // The id appears within the card's text, so contains is checked.
    assertTrue(((TextView) card.findViewById(R.id.tv_order_id)).getText().toString().contains("41"));
    card.performClick();
    // A tap on the card reaches onOpen once.
    assertEquals(1, opened.size());

    // The timeline's listener adds to the same list, so its tap makes two.
    TimelineAdapter timeline = new TimelineAdapter(opened::add);
    timeline.setOrders(list);
    View step = row(timeline);
    assertEquals("Sara Khan", ((TextView) step.findViewById(R.id.tv_tl_client)).getText().toString());
    step.performClick();
    assertEquals(2, opened.size());
  }

  @Test
  public void reboundRowsShowTheirOwnButtonsAndImages() throws Exception {
    Order first = new Order();
    first.id = 42;
    // The client image URL points at the server, and the placeholder is uploaded under that path
    // so there is an image to load.
    first.clientImage = Backend.server().baseUrl() + "uploads/clients/42.jpg";
    store.upload("uploads/clients/42.jpg", Store.PLACEHOLDER);
    Order second = new Order();
    second.id = 43;
    List<Order> one = new ArrayList<>(), other = new ArrayList<>();
    one.add(first);
    other.add(second);

    SlimOrderAdapter slim = new SlimOrderAdapter(new SlimOrderAdapter.OnOrderActionListener() {
      @Override public void onOrderAccepted(Order order) {}
      @Override public void onOrderRejected(Order order) {}
      @Override public void onOrderClicked(Order order) {}
    });
    slim.setOrders(one);
    RecyclerView rv = list(slim);
    // Both buttons of the first order are pressed before the holder is bound to another order.
    rv.getChildAt(0).findViewById(R.id.btn_accept_order).performClick();
    rv.getChildAt(0).findViewById(R.id.btn_reject_order).performClick();
    // The same holder is reused for the second order.
    slim.setOrders(other);
    layout(rv);
    for (int id : new int[] {R.id.btn_accept_order, R.id.btn_reject_order}) {
      TextView button = rv.getChildAt(0).findViewById(id);
      assertTrue(button.isEnabled());
      // The rebound row must show its own buttons, enabled and with their plain labels, not the
      // state left by the earlier clicks.
      assertEquals(id == R.id.btn_accept_order ? "Accept" : "Reject", button.getText().toString());
    }

    // A row with no client image, bound to the holder that was loading another client's image.
    OrderAdapter cards = new OrderAdapter(null);
    cards.setOrders(one);
    RecyclerView cardList = list(cards);
    // The holder first bound to the order with an image is rebound to one without.
    cards.setOrders(other);
    layout(cardList);
    TimelineAdapter timeline = new TimelineAdapter(null);
    timeline.setOrders(one);
    RecyclerView timelineList = list(timeline);
    timeline.setOrders(other);
    layout(timelineList);
    // Time for the first order's image load to finish and reach the holder.
    Backend.idleFor(2000);
    android.graphics.Bitmap profile = ((android.graphics.drawable.BitmapDrawable) cardList.getContext().getDrawable(R.drawable.ic_nav_profile)).getBitmap();
    for (android.widget.ImageView iv : new android.widget.ImageView[] {cardList.getChildAt(0).findViewById(R.id.iv_client_image),
        timelineList.getChildAt(0).findViewById(R.id.iv_tl_client)}) {
      // Both image views must still show the default profile icon, pixel for pixel, not the late
      // image.
      assertTrue(((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(profile));
    }
  }

  /** A laid-out list of the adapter's rows. */
  static RecyclerView list(RecyclerView.Adapter<?> adapter) {
    // The app theme is applied so theme attributes used by the row layouts resolve.
    android.content.Context themed = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FixerApp);
    RecyclerView rv = new RecyclerView(themed);
    rv.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(themed));
    rv.setAdapter(adapter);
    // RecyclerView creates its rows only on layout, so without this getChildAt(0) would be null.
    layout(rv);
    return rv;
  }

  private static View row(RecyclerView.Adapter<?> adapter) {
    // The adapter must hold at least one order, or this returns null.
    return list(adapter).getChildAt(0);
  }
}
