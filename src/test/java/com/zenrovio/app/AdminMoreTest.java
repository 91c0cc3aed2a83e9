/*
 * Robolectric tests host each remaining admin screen on its own in a bare AppCompatActivity,
 * signed in as admin against the test backend. host() adds the fragment synchronously and keeps
 * the activity for reading prefs and started intents. Tests wait with Backend.idleUntil for
 * asynchronous loads, then check rows, toasts and the backend Store. Tests that change shared rows
 * or the app language put them back in finally blocks or with a trailing step, so other tests see
 * the original data.
 */
package com.zenrovio.app;

import static com.zenrovio.app.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.zenrovio.app.admin.fragments.AdminEarningsFragment;
import com.zenrovio.app.admin.fragments.AdminLiveMapFragment;
import com.zenrovio.app.admin.fragments.AdminMarketingFragment;
import com.zenrovio.app.admin.fragments.AdminRequestsFragment;
import com.zenrovio.app.admin.fragments.AdminServicesFragment;
import com.zenrovio.app.admin.fragments.AdminSettingsFragment;
import com.zenrovio.app.utils.LocaleHelper;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** The admin console's support requests, live map, earnings, marketing, services pricing and settings, each hosted in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class AdminMoreTest {
  private Store store;
  /**
   * Set by host(); each call replaces it with a new activity.
   */
  private AppCompatActivity activity;

  @Before
  public void signIn() throws Exception {
    Backend.signIn("admin");
    store = Backend.server().store;
  }

  private View host(Fragment fragment) {
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // commitNow builds the fragment's view before returning, so requireView() cannot fail for lack
    // of a view.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment.requireView();
  }

  /** Lays the list out and returns the row at i. */
  private static View row(RecyclerView rv, int i) {
    // Rows exist only after layout; findViewHolderForAdapterPosition returns null for a row that
    // is not laid out, which makes this throw.
    Backend.layout(rv);
    return rv.findViewHolderForAdapterPosition(i).itemView;
  }

  private static boolean toast(String text) {
    // Calling equals on the expected text means a missing toast gives false instead of throwing.
    return text.equals(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void supportRequestsListNewestFirstAndReply() {
    RecyclerView rv = host(new AdminRequestsFragment()).findViewById(R.id.recyclerViewRequests);
    // The adapter is set only once the requests have loaded.
    Backend.idleUntil(() -> rv.getAdapter() != null);
    assertEquals("Loaded " + store.table("support_requests").size() + " requests", ShadowToast.getTextOfLatestToast());
    View first = row(rv, 0);
    assertEquals("Ali Raza", text(first, R.id.tvUserName));
    assertEquals("PENDING", text(first, R.id.tvStatus));
    first.findViewById(R.id.btnReply).performClick();
    // The reply action only shows a toast that names the requester's phone.
    assertEquals("Reply to " + Store.VENDOR_PHONE + "...", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void liveMapLoadsTheBackendPageWithTheTokenOutOfTheUrl() throws Exception {
    WebView web = host(new AdminLiveMapFragment()).findViewById(R.id.webViewAdminMap);
    String url = shadowOf(web).getLastLoadedUrl();
    // The token this session sends; it must stay out of the page URL.
    String token = activity.getSharedPreferences("fixer_prefs", 0).getString("api_token", "");
    assertTrue(url, url.startsWith(Backend.server().baseUrl() + "admin_live_map.php?"));
    assertFalse(url, url.contains(token));
    String auth = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
    // Repeats the page request with the WebView's Authorization header, showing the server accepts
    // the token sent as a header.
    HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
    page.setRequestProperty("Authorization", auth);
    assertEquals(200, page.getResponseCode());

    // A link off the backend opens in the browser, not in this WebView.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://maps.example/place"));
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
    assertEquals("https://maps.example/place", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void earningsShowTheIncomeAndTheChartDraws() {
    View view = host(new AdminEarningsFragment());
    TextView total = view.findViewById(R.id.tvTotalEarnings);
    Backend.idleUntil(() -> total.length() > 0);
    double income = 0;
    // Income is the sum of prices over completed bookings, shown with two decimals: a sum of
    // 1234.5 reads "Rs. 1234.50".
    for (Map<String, Object> b : store.where("bookings", "status", "completed")) income += ((Number) b.get("price")).doubleValue();
    assertEquals("Rs. " + String.format("%.2f", income), total.getText().toString());
    assertEquals("Earnings data loaded", ShadowToast.getTextOfLatestToast());

    // Lets the chart's animateX reveal run to the end before it is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the animateX reveal
    LineChart chart = view.findViewById(R.id.lineChart);
    // Gives the chart an explicit size, since nothing has measured it.
    chart.layout(0, 0, 600, 400);
    int[] drawn = new int[3];
    // Counts circle and path draws and keeps the colour of the last path drawn.
    chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
      @Override public void drawCircle(float cx, float cy, float radius, Paint paint) { drawn[0]++; }
      @Override public void drawPath(Path path, Paint paint) { drawn[1]++; drawn[2] = paint.getColor(); }
    });
    assertEquals(7, drawn[0]);
    assertEquals(1, drawn[1]);
    assertEquals(0xFF4CAF50, drawn[2]);
  }

  @Test
  public void marketingListsBannersAndCouponsAndDeletesACoupon() {
    View view = host(new AdminMarketingFragment());
    RecyclerView banners = view.findViewById(R.id.recyclerViewBanners), coupons = view.findViewById(R.id.recyclerViewCoupons);
    List<Map<String, Object>> stored = store.table("coupons");
    int count = stored.size();
    // Both lists load separately, so the wait covers both; coupons must reach the full stored
    // count.
    Backend.idleUntil(() -> banners.getAdapter().getItemCount() > 0 && coupons.getAdapter().getItemCount() == count);
    assertEquals("Winter AC Tune-up", text(row(banners, 0), R.id.tvConfigTitle));
    // The last stored coupon is expected in the last row, so the list keeps the table's order.
    Map<String, Object> last = stored.get(count - 1);
    View couponRow = row(coupons, count - 1);
    assertEquals(last.get("code"), text(couponRow, R.id.tvConfigTitle));
    // Percentage coupons read like "10% OFF", others like "Rs 10 OFF".
    assertEquals("percentage".equals(last.get("discount_type")) ? last.get("discount_value") + "% OFF" : "Rs " + last.get("discount_value") + " OFF",
        text(couponRow, R.id.tvConfigSubtitle));

    couponRow.findViewById(R.id.btnDelete).performClick();
    // Deleting waits for both the toast and the shorter list.
    Backend.idleUntil(() -> toast("Coupon deleted") && coupons.getAdapter().getItemCount() == count - 1);
    assertNull(store.byId("coupons", last.get("id")));
  }

  @Test
  public void configSwitchIsStoredAndSurvivesARedraw() {
    RecyclerView coupons = host(new AdminMarketingFragment()).findViewById(R.id.recyclerViewCoupons);
    Backend.idleUntil(() -> coupons.getAdapter().getItemCount() > 0);
    Map<String, Object> coupon = store.table("coupons").get(0);
    MaterialSwitch toggle = row(coupons, 0).findViewById(R.id.switchActive);
    boolean was = toggle.isChecked();
    toggle.performClick();
    // The stored flag flips: a switch that was on stores 0, one that was off stores 1.
    Backend.idleUntil(() -> Store.same(coupon.get("is_active"), was ? 0 : 1));
    // Rebinding every row shows the new state comes from the list's data, not just the switch's
    // own checked state.
    coupons.getAdapter().notifyDataSetChanged();
    assertEquals(!was, ((MaterialSwitch) row(coupons, 0).findViewById(R.id.switchActive)).isChecked());
    ((MaterialSwitch) row(coupons, 0).findViewById(R.id.switchActive)).performClick(); // back, for the client tests
    Backend.idleUntil(() -> Store.same(coupon.get("is_active"), was ? 1 : 0));
  }

  @Test
  public void couponSwitchTheServerRefusesShowsAMessageAndTheStoredList() {
    // The extra coupon is appended, so it is the last row once loaded.
    Map<String, Object> coupon = store.insert("coupons", "code", "GONE5", "discount_type", "percentage", "discount_value", 5, "is_active", 1);
    int count = store.table("coupons").size();
    RecyclerView coupons = host(new AdminMarketingFragment()).findViewById(R.id.recyclerViewCoupons);
    Backend.idleUntil(() -> coupons.getAdapter().getItemCount() == count);
    // Removed after the list loaded, so its row is still on screen when toggled.
    store.delete("coupons", coupon.get("id")); // removed by another admin meanwhile
    ((MaterialSwitch) row(coupons, count - 1).findViewById(R.id.switchActive)).performClick();
    // After the refused update the list is reloaded from the server and drops the deleted coupon.
    Backend.idleUntil(() -> toast("Failed to update coupon") && coupons.getAdapter().getItemCount() == count - 1);
  }

  /** Opens the price sheet of the first service and returns its price field. */
  private Dialog openPriceSheet(RecyclerView rv) {
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
    row(rv, 0).findViewById(R.id.btnEditPricing).performClick();
    // The price sheet is the latest dialog shown.
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void servicePriceEditIsStoredAndShown() {
    View view = host(new AdminServicesFragment());
    RecyclerView rv = view.findViewById(R.id.recyclerViewServices);
    Map<String, Object> service = store.table("services").get(0);
    Object price = service.get("price");
    // The price is restored in finally so later tests see the seeded value even when an assertion
    // fails.
    try {
      Dialog sheet = openPriceSheet(rv);
      assertEquals("Edit Pricing: " + service.get("name"), text(sheet.findViewById(android.R.id.content), R.id.tvEditTitle));
      TextInputEditText etPrice = sheet.findViewById(R.id.etPrice);
      assertEquals(String.valueOf(price), etPrice.getText().toString());
      etPrice.setText("2700");
      sheet.findViewById(R.id.btnSave).performClick();
      SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefresh);
      // Waits for the toast and for the list refresh that follows the save.
      Backend.idleUntil(() -> toast("Price updated natively!") && !swipe.isRefreshing());
      // The stored price becomes the number 2700, not the text typed.
      assertEquals(2700, service.get("price"));
      assertEquals("Rs 2700", text(row(rv, 0), R.id.tvServicePrice));
    } finally {
      service.put("price", price);
    }
  }

  @Test
  public void emptyPriceIsRefused() {
    RecyclerView rv = host(new AdminServicesFragment()).findViewById(R.id.recyclerViewServices);
    Object price = store.table("services").get(0).get("price");
    Dialog sheet = openPriceSheet(rv);
    TextInputEditText etPrice = sheet.findViewById(R.id.etPrice);
    // Whitespace only counts as empty, so the save is refused.
    etPrice.setText("  ");
    sheet.findViewById(R.id.btnSave).performClick();
    assertEquals("Required", String.valueOf(etPrice.getError()));
    // The sheet stays open and the stored price is untouched.
    assertTrue(sheet.isShowing());
    assertEquals(price, store.table("services").get(0).get("price"));
  }

  @Test
  public void settingsSaveAndLanguageRestartsTheScreen() {
    View view = host(new AdminSettingsFragment());
    assertEquals("15", text(view, R.id.etCommission));
    MaterialButton save = view.findViewById(R.id.btnSaveSettings);
    // updated_at is kept so the test can see that the save really wrote the row.
    Object savedAt = store.find("configs", "name", "commission_rate").get("updated_at");
    save.performClick();
    // While the request runs, the button is disabled and relabelled.
    assertFalse(save.isEnabled());
    assertEquals("Saving...", save.getText().toString());
    Backend.idleUntil(save::isEnabled);
    assertEquals("Settings Saved Natively", ShadowToast.getTextOfLatestToast());
    assertFalse(savedAt.equals(store.find("configs", "name", "commission_rate").get("updated_at")));

    // With a token the server refuses, the save fails, but the button is still re-enabled.
    activity.getSharedPreferences("fixer_prefs", 0).edit().putString("api_token", "expired").commit();
    save.performClick();
    Backend.idleUntil(save::isEnabled);
    assertEquals("Failed to save settings", ShadowToast.getTextOfLatestToast());

    try {
      // Choosing Urdu stores "ur", switches the resources' locale, then finishes and restarts the
      // same screen.
      view.findViewById(R.id.rbUrdu).performClick();
      assertEquals("ur", LocaleHelper.getLanguage(activity));
      assertEquals("ur", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
      assertEquals("Language changed. Restarting...", ShadowToast.getTextOfLatestToast());
      assertTrue(activity.isFinishing());
      Intent restart = shadowOf(activity).getNextStartedActivity();
      assertEquals(activity.getIntent().getComponent(), restart.getComponent());
    } finally {
      // Puts English back so later tests run in the default language.
      LocaleHelper.setLocale(activity, "en");
    }
  }
}
