/*
 * Robolectric tests drive the admin console activity and its adapters against the test backend,
 * signed in as admin before each test. Expected values are read from the backend's Store tables
 * rather than written as literals. Each test builds a fresh console, then idles the main looper or
 * polls with Backend.idleUntil until asynchronous loads land. Screen changes are checked through
 * the fragment in R.id.fragment_container, and activity launches through the next started Intent.
 * The two adapters are tested on their own inside a bare AppCompatActivity.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.admin.NativeOrderDetailsActivity;
import com.zenrovio.app.admin.NativeUserProfileActivity;
import com.zenrovio.app.admin.adapters.AdminCompletionsAdapter;
import com.zenrovio.app.admin.adapters.AdminUsersAdapter;
import com.zenrovio.app.admin.fragments.*;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.CompletionRequestResponse;
import com.zenrovio.app.models.UserListResponse;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** The admin console shell: drawer, dashboard, search, PDF export, today's sheet, sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AdminConsoleTest {
  /**
   * Table data held by the backend server, used to derive counts, names and ids the screens must
   * show.
   */
  private Store store;

  @Before
  public void signIn() throws Exception {
    // Runs before every test, so each console starts as a signed-in admin.
    Backend.signIn("admin");
    store = Backend.server().store;
  }

  private static NativeAdminMainActivity console() {
    // setup() takes the activity through create, start and resume, so the drawer and the first
    // fragment exist on return.
    return Robolectric.buildActivity(NativeAdminMainActivity.class).setup().get();
  }

  private static Fragment shown(AppCompatActivity a) {
    // Fragment transactions are posted to the main looper, so idling first makes the latest one
    // visible; returns null when the container is empty.
    shadowOf(Looper.getMainLooper()).idle();
    return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /** Opens each drawer item in one console and returns the class of the fragment it put in the container. */
  private static List<Class<?>> opened(int... navIds) {
    List<Class<?>> out = new ArrayList<>();
    NativeAdminMainActivity a = console();
    for (int navId : navIds) {
      List<Fragment> attached = new ArrayList<>();
      // A new callback and list per item, registered only on this manager (recursive false), so
      // the list holds the fragments attached after this click in attach order; earlier callbacks
      // keep filling their own lists, which are not read again.
      a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context c) {
          attached.add(f);
        }
      }, false);
      ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
      shadowOf(Looper.getMainLooper()).idle();
      // Takes the first fragment attached after the click; an item that attaches none makes get(0)
      // throw IndexOutOfBoundsException.
      out.add(attached.get(0).getClass());
    }
    return out;
  }

  @Test
  public void drawerOpensEveryScreen() {
    // The console opens on the dashboard with no drawer click.
    assertTrue(shown(console()) instanceof AdminDashboardFragment);
    // Drawer items and expected fragments are paired by position; the last pair shows that
    // choosing the dashboard again brings it back.
    int[] items = {R.id.nav_orders, R.id.nav_verifications, R.id.nav_requests, R.id.nav_live_map, R.id.nav_earnings,
        R.id.nav_marketing, R.id.nav_services, R.id.nav_settings, R.id.nav_dashboard};
    Class<?>[] screens = {AdminOrdersFragment.class, AdminVerificationsFragment.class, AdminRequestsFragment.class,
        AdminLiveMapFragment.class, AdminEarningsFragment.class, AdminMarketingFragment.class, AdminServicesFragment.class,
        AdminSettingsFragment.class, AdminDashboardFragment.class};
    assertEquals(List.of(screens), opened(items));
  }

  @Test
  public void dashboardShowsStatsAndCardsOpenTheirScreens() {
    NativeAdminMainActivity a = console();
    TextView clients = a.findViewById(R.id.tvClients);
    // Expected client count is the number of users with role "client"; the fields below are read
    // right after this one appears, so they are expected in the same update.
    String expected = String.valueOf(store.where("users", "role", "client").size());
    Backend.idleUntil(() -> clients.getText().toString().equals(expected));
    assertEquals(String.valueOf(store.table("bookings").size()), ((TextView) a.findViewById(R.id.tvOrders)).getText().toString());
    assertEquals(String.valueOf(store.where("users", "role", "vendor").size()), ((TextView) a.findViewById(R.id.tvVendors)).getText().toString());
    // Revenue depends on booking prices, so only its "Rs " prefix is checked.
    assertTrue(((TextView) a.findViewById(R.id.tvRevenue)).getText().toString().startsWith("Rs "));

    a.findViewById(R.id.cardActionOrders).performClick();
    assertTrue(shown(a) instanceof AdminOrdersFragment);
    // Returns to the dashboard so the second card is clicked from the same starting screen.
    a.getSupportFragmentManager().popBackStackImmediate();
    a.findViewById(R.id.cardActionVerifications).performClick();
    assertTrue(shown(a) instanceof AdminVerificationsFragment);
  }

  private static void search(NativeAdminMainActivity a, String query) {
    // Idles first so the toolbar's options menu is inflated before the search item is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    Toolbar toolbar = a.findViewById(R.id.toolbar);
    android.view.MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
    // The SearchView exists only once the action view is expanded; setQuery with submit true fires
    // the submit listener.
    item.expandActionView();
    ((SearchView) item.getActionView()).setQuery(query, true);
  }

  @Test
  public void searchShowsResultsThatOpenTheirScreens() {
    NativeAdminMainActivity a = console();
    search(a, "Usman");
    Fragment f = shown(a);
    assertTrue(f instanceof AdminSearchFragment);
    // The query reaches the search screen as the "query" argument.
    assertEquals("Usman", f.getArguments().getString("query"));
    LinearLayout results = a.findViewById(R.id.llResultsContainer);
    Backend.idleUntil(() -> results.getChildCount() > 0);
    View clientHeader = null;
    for (int i = 0; i < results.getChildCount(); i++) {
      View v = results.getChildAt(i);
      // Takes the view just after the "Clients (1)" header, the single client result; if no such
      // header is shown, the click below throws a NullPointerException.
      if (v instanceof TextView && ((TextView) v).getText().toString().equals("Clients (1)")) clientHeader = results.getChildAt(i + 1);
    }
    clientHeader.performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(NativeUserProfileActivity.class.getName(), next.getComponent().getClassName());
    // getIntExtra falls back to 0, which would not match the stored id if the extra is missing.
    assertEquals(store.find("users", "name", "Usman Tariq").get("id"), next.getIntExtra("target_user_id", 0));
  }

  @Test
  public void shortSearchQueryAsksForMoreCharacters() {
    NativeAdminMainActivity a = console();
    // One character is below the two-character minimum, so no search is run and a hint is shown.
    search(a, "u");
    shown(a);
    TextView empty = a.findViewById(R.id.tvEmptyState);
    assertEquals("Type at least 2 characters to search.", empty.getText().toString());
    assertEquals(View.VISIBLE, empty.getVisibility());
  }

  /**
   * Robolectric has no native PDF engine (PdfDocument's document stays closed): this stands in for
   * it, writing a one-page PDF skeleton where the device writes the drawn page.
   */
  @Implements(PdfDocument.class)
  public static class ShadowPdfDocument {
    /**
     * A nonzero handle so PdfDocument treats the document as open.
     */
    @Implementation
    protected long nativeCreateDocument() { return 1; }

    @Implementation
    protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) { return 1; }

    @Implementation
    protected void nativeFinishPage(long doc) {}

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
      // Writes fixed bytes whatever was drawn and ignores the chunk buffer, which is enough for
      // the report file to be non-empty.
      out.write("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long doc) {}
  }

  @Test
  @Config(shadows = ShadowPdfDocument.class)
  public void pdfExportWritesTheReport() {
    NativeAdminMainActivity a = console();
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // listFiles returns null for a missing directory, so the Downloads folder is created before
    // the export.
    downloads.mkdirs();
    shadowOf(a).clickMenuItem(R.id.action_export_pdf);
    // Matches only report-named PDFs; exactly one must exist after a single export.
    File[] reports = downloads.listFiles((d, name) -> name.startsWith("FixerAdminReport_") && name.endsWith(".pdf"));
    assertEquals(1, reports.length);
    assertTrue(reports[0].length() > 0);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PDF saved to Downloads"));
  }

  @Test
  public void todaySheetCountsReachTheDrawerAndMarkRead() {
    // A dealer signs up first, so today's sheet has at least one signup to list.
    DealerSignupActivity signup = Robolectric.buildActivity(DealerSignupActivity.class).setup().get();
    ((EditText) signup.findViewById(R.id.etDealerName)).setText("Today Traders");
    ((EditText) signup.findViewById(R.id.etDealerPhone)).setText("03005550202");
    ((EditText) signup.findViewById(R.id.etDealerPin)).setText("4321");
    signup.findViewById(R.id.btnDealerSignup).performClick();
    // The signup screen finishes once the backend has accepted the request.
    Backend.idleUntil(signup::isFinishing);
    NativeAdminMainActivity a = console();
    NavigationView nav = a.findViewById(R.id.nav_view);
    nav.getMenu().performIdentifierAction(R.id.nav_today, 0);
    shadowOf(Looper.getMainLooper()).idle();
    TodayDashboardBottomSheet sheet = (TodayDashboardBottomSheet) a.getSupportFragmentManager().findFragmentByTag("today_dashboard");
    View root = sheet.requireView();
    TextView tabSignups = root.findViewById(R.id.tabSignups);
    // The tab label gains its "(n)" count only after the day's data has loaded.
    Backend.idleUntil(() -> tabSignups.getText().toString().startsWith("Signups ("));
    String before = nav.getMenu().findItem(R.id.nav_today).getTitle().toString();
    // The drawer item shows the unread count, as in "Today's Dashboard (3)".
    assertTrue(before, before.matches("Today's Dashboard \\(\\d+\\)"));

    tabSignups.performClick();
    // The selected tab is drawn at full alpha and the others at half.
    assertEquals(1f, tabSignups.getAlpha(), 0f);
    assertEquals(0.5f, root.findViewById(R.id.tabOrders).getAlpha(), 0f);
    RecyclerView rv = root.findViewById(R.id.rvTodayTasks);
    shadowOf(Looper.getMainLooper()).idle();
    List<String> signups = new ArrayList<>();
    for (int i = 0; i < rv.getChildCount(); i++) signups.add(Backend.text(rv.getChildAt(i), R.id.tvTaskTitle));
    assertTrue(signups.toString(), signups.contains("Today Traders signed up")); // the sign-up just made
    int reads = store.table("admin_reads").size();
    // Marks whichever task is in the first row, not necessarily the new signup.
    rv.getChildAt(0).findViewById(R.id.btnMarkRead).performClick();
    Backend.idleUntil(() -> "Marked as read".equals(ShadowToast.getTextOfLatestToast()));
    // Strips every non-digit from the title, so "Today's Dashboard (3)" gives 3.
    int n = Integer.parseInt(before.replaceAll("\\D", ""));
    String after = nav.getMenu().findItem(R.id.nav_today).getTitle().toString();
    // With 3 unread the title becomes "Today's Dashboard (2)"; with 1 unread it drops the count
    // and reads "Today's Dashboard".
    assertEquals(n - 1 > 0 ? "Today's Dashboard (" + (n - 1) + ")" : "Today's Dashboard", after);
    // Marking read adds exactly one row to admin_reads.
    assertEquals(reads + 1, store.table("admin_reads").size());
  }

  @Test
  public void signOutLeadsToTheLoginScreen() {
    NativeAdminMainActivity a = console();
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    // The login screen must replace the whole task, so Back cannot return to the console.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(a.isFinishing());
    // Sign-out clears the logged-in flag and removes the API token entirely, not just blanking it.
    assertFalse(a.getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false));
    assertFalse(a.getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).contains("api_token"));
  }

  @Test
  public void refusedAdminTokenShowsTheServerError() {
    // commit() stores the token synchronously, so the console's first requests already carry a
    // token the server refuses.
    RuntimeEnvironment.getApplication().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).edit()
        .putString("api_token", "expired-token").commit();
    NativeAdminMainActivity a = console();
    Backend.idleUntil(() -> "Server error 401".equals(ShadowToast.getTextOfLatestToast()));
    // Orders stays at "0" when the dashboard load fails with 401.
    assertEquals("0", ((TextView) a.findViewById(R.id.tvOrders)).getText().toString());
  }

  private static View firstRow(AppCompatActivity a, RecyclerView.Adapter<?> adapter) {
    // Hosts the adapter in a fresh list set as the activity's content view, replacing any earlier
    // one; idling lets layout bind the rows, and the result is null when the adapter is empty.
    RecyclerView rv = new RecyclerView(a);
    rv.setLayoutManager(new LinearLayoutManager(a));
    rv.setAdapter(adapter);
    a.setContentView(rv);
    shadowOf(Looper.getMainLooper()).idle();
    return rv.getChildAt(0);
  }

  @Test
  public void usersAndCompletionsAdaptersBindTheirRows() {
    AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    UserListResponse.User user = new UserListResponse.User();
    user.full_name = "Kamran Ali";
    user.role = "vendor";
    user.account_status = "suspended";
    List<UserListResponse.User> suspended = new ArrayList<>();
    View row = firstRow(a, new AdminUsersAdapter(List.of(user), new AdminUsersAdapter.OnUserActionListener() {
      @Override public void onEditClicked(UserListResponse.User u) {}
      @Override public void onSuspendClicked(UserListResponse.User u) { suspended.add(u); }
    }));
    // The role is shown upper-cased: "vendor" becomes "VENDOR".
    assertEquals("VENDOR", ((TextView) row.findViewById(R.id.chipRole)).getText().toString());
    TextView suspend = row.findViewById(R.id.btnSuspendUser);
    // A suspended account shows "Unsuspend", and the click still goes to onSuspendClicked with
    // that user.
    assertEquals("Unsuspend", suspend.getText().toString());
    suspend.performClick();
    assertEquals(List.of(user), suspended);

    CompletionRequestResponse.Request req = new CompletionRequestResponse.Request();
    req.id = 42;
    req.total_amount = "1500";
    row = firstRow(a, new AdminCompletionsAdapter(a, List.of(req)));
    // The integer id 42 appears as "Order #42" and is passed on as the string extra "42".
    assertEquals("Order #42", ((TextView) row.findViewById(R.id.tvOrderId)).getText().toString());
    row.findViewById(R.id.btnViewDetails).performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(NativeOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("42", next.getStringExtra("ORDER_ID"));
  }

  @Test
  public void recycledUserRowWithoutAPictureKeepsTheDefaultIcon() {
    AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // Serves a picture at the path the first user's profile_pic points to.
    store.upload("uploads/profiles/kamran.jpg", Store.PLACEHOLDER);
    UserListResponse.User pictured = new UserListResponse.User(), plain = new UserListResponse.User();
    pictured.profile_pic = ApiClient.BASE_URL + "uploads/profiles/kamran.jpg";
    // No listener is given because no buttons are clicked here.
    AdminUsersAdapter adapter = new AdminUsersAdapter(List.of(pictured, plain), null);
    // Raw cast so the test can create and bind a holder directly, without a RecyclerView.
    RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
    RecyclerView.ViewHolder holder = rows.createViewHolder(new FrameLayout(a), 0);
    rows.bindViewHolder(holder, 0);
    // The same holder is rebound to the user without a picture before the first picture's load can
    // finish.
    rows.bindViewHolder(holder, 1); // rebound before the first user's picture arrived
    // Gives the first user's picture time to arrive; it must not land in the holder now showing
    // the second user.
    Backend.idleFor(2000);
    ImageView image = holder.itemView.findViewById(R.id.ivProfile);
    assertEquals(R.drawable.ic_user, shadowOf(image.getDrawable()).getCreatedFromResId());
  }
}
