/*
 * Drives the client catalogue screens under Robolectric. Each test opens ClientMainActivity signed
 * in as the client with an empty cart, then clicks through tabs, search, the service sheet and the
 * brand sheet. It checks the rows, the cart total and the intents started for booking, and one
 * path carries a free-installation booking through BookingActivity into the server store's
 * bookings table. Other tests check the URLs ServiceImageHelper picks and bind CategoriesAdapter,
 * ServicesAdapter and SliderAdapter rows straight into a detached FrameLayout.
 */
package com.zenrovio.app;

import static com.zenrovio.app.ClientShellTest.idle;
import static com.zenrovio.app.Backend.layout;
import static com.zenrovio.app.Backend.text;
import static com.zenrovio.app.ClientShellTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrovio.app.adapters.client.CategoriesAdapter;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.adapters.client.ServicesAdapter;
import com.zenrovio.app.fragments.client.ClientBeauticianFragment;
import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.ServiceImageHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.Store;

/** The services and beautician catalogues, and the adapters that have no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
  /**
   * Built fresh in open for every test and read by the tab and firstRow helpers.
   */
  private ClientMainActivity activity;

  @Before
  public void open() throws Exception {
    // CartManager is a singleton that outlives activities, so it is cleared before the activity
    // reads it during setup.
    ClientShellTest.emptyCart();
    // Signing in before the build means the activity's first requests already carry the client's
    // session.
    Backend.signIn("client");
    activity = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
    // Lets work posted during setup run before any test starts clicking.
    idle(0);
  }

  @After
  public void close() {
    // Cleared again so a cart filled here does not leak into other test classes that share the
    // singleton.
    ClientShellTest.emptyCart();
  }

  /**
   * Scans the tab container's children in order and returns the first whose text equals label
   * exactly; the cast assumes every child is a TextView. It fails the test with an AssertionError
   * instead of returning null.
   */
  private TextView tab(String label) {
    LinearLayout tabs = activity.findViewById(R.id.categoryTabsContainer);
    for (int i = 0; i < tabs.getChildCount(); i++) {
      TextView t = (TextView) tabs.getChildAt(i);
      if (t.getText().toString().equals(label)) return t;
    }
    throw new AssertionError("no tab " + label);
  }

  /**
   * A RecyclerView has no view holders until it is laid out, so without the layout call
   * findViewHolderForAdapterPosition would return null. The holder is for position 0 of the list
   * as currently filtered.
   */
  private RecyclerView.ViewHolder firstRow() {
    RecyclerView list = activity.findViewById(R.id.rvServicesList);
    layout(list);
    return list.findViewHolderForAdapterPosition(0);
  }

  @Test
  public void servicesMergeTabsSearchSheetAndCart() throws Exception {
    ((BottomNavigationView) activity.findViewById(R.id.clientBottomNav)).setSelectedItemId(R.id.nav_bottom_services);
    // The fragment switch is committed so the tab container exists, but the categories request has
    // not answered yet.
    activity.getSupportFragmentManager().executePendingTransactions(); // the reply is not in yet
    LinearLayout tabs = activity.findViewById(R.id.categoryTabsContainer);
    // Fourteen local tabs show before the reply, and the count drops to five once the server's
    // categories replace them.
    assertEquals(14, tabs.getChildCount()); // the local tabs at once
    // The tab is chosen before the reply arrives, so the colour checks below prove the choice
    // survives the rebuild of the tabs.
    tab("Electrician").performClick();

    // The stand-in's reply: its categories become the tabs and the chosen one stays highlighted.
    Backend.idleUntil(() -> tabs.getChildCount() == 5);
    // The chosen tab and the others use two different text colours, compared against parseColor of
    // the same strings.
    assertEquals(Color.parseColor("#16A34A"), tab("Electrician").getCurrentTextColor());
    assertEquals(Color.parseColor("#4B5563"), tab("All").getCurrentTextColor());

    tab("All").performClick();
    ((EditText) activity.findViewById(R.id.etServicesSearch)).setText("wiring repair");
    // Search filters as soon as the text changes, with no looper idle. The label keeps the plural
    // form even for a count of one.
    assertEquals("1 services", text(activity.getWindow().getDecorView(), R.id.tvServicesCount));
    RecyclerView.ViewHolder row = firstRow();
    assertEquals("Wiring Repair", text(row.itemView, R.id.tvServiceFullName));

    // Book on the row adds straight to the cart, and idle(100) gives the global cart bar time to
    // show one item at 1200.
    row.itemView.findViewById(R.id.btnBookService).performClick();
    idle(100);
    assertEquals(1, CartManager.getInstance().getTotalItems());
    assertEquals("Rs 1200", text(activity.getWindow().getDecorView(), R.id.tvGlobalCartPrice));

    // Tapping the row body, not its book button, opens the detail sheet; getLatestDialog returns
    // the dialog shown most recently.
    row.itemView.performClick();
    idle(200);
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertEquals("Wiring Repair", text(sheet.getWindow().getDecorView(), R.id.tvSheetServiceName));
    assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.bulletPointsContainer)).getChildCount());
    // getNextStartedActivity consumes the intent it returns, so each later call sees only
    // activities started after it.
    sheet.findViewById(R.id.btnSheetBookNow).performClick();
    Intent book = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookingActivity.class.getName(), book.getComponent().getClassName());
    assertEquals("4", book.getStringExtra("service_id"));
    assertEquals(1200, book.getIntExtra("service_price", -1));

    // The authorized-installer tab opens the brand sheet; a brand books its free installation.
    tab("Authorized Installer Free").performClick();
    Dialog brands = ShadowDialog.getLatestDialog();
    // The brand rows carry no ids, so the column is found by its title text instead.
    ViewGroup rows = findBrandRows(brands.getWindow().getDecorView());
    rows.getChildAt(2).performClick(); // title, subtitle, then Haier
    book = shadowOf(activity).getNextStartedActivity();
    assertEquals("auth_haier", book.getStringExtra("service_id"));
    // A brand booking is sent with price 0 and the authorized-installer-free category instead of a
    // catalogue service's values.
    assertEquals(0, book.getIntExtra("service_price", -1));
    assertEquals("authorized-installer-free", book.getStringExtra("service_category"));
    // BookingActivity needs a saved address in client_prefs. commit writes it at once, before the
    // activity is built.
    activity.getSharedPreferences("client_prefs", 0).edit().putString("client_address", "House 12, F-8/3, Islamabad").commit();
    // The intent from the brand tap is replayed into a real BookingActivity, so its extras arrive
    // exactly as the app built them.
    BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, book).setup().get();
    BookingTest.pickSlot(booking);
    ((EditText) booking.findViewById(R.id.etBookingNotes)).setText("haier installation");
    BookingTest.swipe(booking);
    // The activity finishes only after the booking request succeeds. The stored row is then found
    // by its unique notes text.
    Backend.idleUntil(booking::isFinishing);
    assertEquals("Haier Free Installation", Backend.server().store.find("bookings", "notes", "haier installation").get("service_name"));
  }

  /** The brand sheet's column: the LinearLayout whose first child reads "Authorized Installer Free". */
  private static ViewGroup findBrandRows(View v) {
    // Depth-first search. It matches a LinearLayout with more than two children whose first child
    // is a TextView with the title, so a title, a subtitle and at least one brand are present.
    // Children are visited in order, the first match wins, and null means no match in this
    // subtree.
    if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 2 && ((LinearLayout) v).getChildAt(0) instanceof TextView
        && "Authorized Installer Free".equals(((TextView) ((LinearLayout) v).getChildAt(0)).getText().toString())) {
      return (ViewGroup) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        ViewGroup found = findBrandRows(((ViewGroup) v).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void beauticianShowsBeautyServicesUnderTheServersTabs() {
    // Opens the beautician screen directly with a category slug and label, without going through
    // the bottom navigation.
    activity.switchToServicesWithCategory("facial", "Facials");
    assertTrue(shown(activity) instanceof ClientBeauticianFragment);
    LinearLayout tabs = activity.findViewById(R.id.categoryTabsContainer);
    Backend.idleUntil(() -> tabs.getChildCount() == 2); // All + Facials from the stand-in
    // Here the preselected tab's text is white, unlike the colours on the services screen.
    assertEquals(Color.WHITE, tab("Facials").getCurrentTextColor());
    ((EditText) activity.findViewById(R.id.etServicesSearch)).setText("whitening");
    // firstRow is called again after each change because filtering rebinds the list and earlier
    // holders may no longer match position 0.
    assertEquals("Whitening Facial", text(firstRow().itemView, R.id.tvServiceFullName));
    firstRow().itemView.performClick();
    idle(200);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnSheetBookNow).performClick();
    // The booking intent takes the service name from the sheet that was opened.
    assertEquals("Whitening Facial", shadowOf(activity).getNextStartedActivity().getStringExtra("service_name"));
  }

  @Test
  public void acPictureOnlyForTheWordAc() {
    // The cases show that only the whole word AC picks an AC picture, with install or repair
    // choosing between the two. A name like Washroom Accessory, whose word merely starts with
    // those letters, falls back to its category's picture, as the electrician item does.
    String base = "https://cdn.example/assets/";
    assertEquals(base + "app_images/svc_ac_install_light.png", ServiceImageHelper.getServiceImageUrl("1", "AC Installation", "ac-services"));
    assertEquals(base + "app_images/svc_ac_repair_light.png", ServiceImageHelper.getServiceImageUrl("1", "Split AC Repair", "ac-services"));
    assertEquals(base + "images/washing_machine_installation.png",
        ServiceImageHelper.getServiceImageUrl("1", "Washing Machine Installation", "installations"));
    assertEquals(base + "app_images/svc_plumber.png",
        ServiceImageHelper.getServiceImageUrl("1", "Washroom Accessory Installation", "plumber"));
    assertEquals(base + "app_images/svc_electrician.png",
        ServiceImageHelper.getServiceImageUrl("1", "Tube Light (Install/Replace/Repair)", "electrician"));
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static View bind(RecyclerView.Adapter adapter, ViewGroup parent, int position) {
    RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  @Test
  public void adaptersWithoutAScreenBindTheirRows() throws Exception {
    // A detached parent used only to inflate rows with layout params.
    FrameLayout parent = new FrameLayout(activity);
    CategoriesResponse.CategoryItem cat = new CategoriesResponse.CategoryItem();
    cat.name = "Plumber";
    CategoriesAdapter categories = new CategoriesAdapter(new ArrayList<>(Arrays.asList(cat)));
    List<CategoriesResponse.CategoryItem> clicked = new ArrayList<>();
    // Clicks are collected into a list, so the test can compare the exact item instance the
    // adapter passes back.
    categories.setOnCategoryClickListener(clicked::add);
    View c = bind(categories, parent, 0);
    assertEquals("Plumber", text(c, R.id.tvClientCategoryName));
    c.performClick();
    assertEquals(cat, clicked.get(0));

    // A row that showed a picture, rebound to a category without one, shows the placeholder.
    Backend.server().store.upload("uploads/categories/plumber.png", Store.PLACEHOLDER);
    // The image URL points at the uploaded file, so loading it yields a downloaded drawable rather
    // than a resource.
    cat.image = ApiClient.BASE_URL + "uploads/categories/plumber.png";
    CategoriesResponse.CategoryItem bare = new CategoriesResponse.CategoryItem();
    RecyclerView.Adapter rows = new CategoriesAdapter(new ArrayList<>(Arrays.asList(cat, bare)));
    // One holder is bound twice to mimic recycling: first to a category with a picture, then to
    // one without.
    RecyclerView.ViewHolder row = rows.createViewHolder(parent, 0);
    ImageView picture = row.itemView.findViewById(R.id.imgClientCategory);
    rows.bindViewHolder(row, 0);
    // getCreatedFromResId is -1 for a drawable not built from a resource, so this waits until the
    // downloaded picture has replaced any placeholder.
    Backend.idleUntil(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1); // the picture
    rows.bindViewHolder(row, 1);
    assertEquals(R.drawable.ic_category_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());

    ServicesResponse.ServiceItem svc = ClientShellTest.service("7", "Geyser Repair", 300);
    svc.rating = "4.5";
    View s = bind(new ServicesAdapter(new ArrayList<>(Arrays.asList(svc))), parent, 0);
    // For price 300 the row shows a struck old price of Rs. 399, and the rating gets a star
    // prefix.
    assertEquals("Rs. 300", text(s, R.id.tvClientServicePrice));
    assertEquals("Rs. 399", text(s, R.id.tvClientServiceOldPrice));
    assertEquals("★4.5", text(s, R.id.tvClientServiceRatingText));

    // A one-element array lets the anonymous listener record the position it receives.
    int[] next = {-1};
    SliderAdapter slider = new SliderAdapter(Arrays.asList(new SliderItem(R.drawable.ic_service_placeholder, "Book", "Pick a service"),
        new SliderItem(R.drawable.ic_service_placeholder, "Relax", "We come to you")), new SliderAdapter.OnSlideInteractionListener() {
          @Override public void onSkipClicked() {}
          @Override public void onNextClicked(int position) { next[0] = position; }
        });
    // Position 1 is the last of the two slides.
    View last = bind(slider, parent, 1);
    assertEquals("Relax", text(last, R.id.txtTitle));
    // On the last slide Skip is INVISIBLE, so it keeps its space, and Next becomes the start
    // button. Clicking it still reports position 1.
    assertEquals(View.INVISIBLE, last.findViewById(R.id.btnSlideSkip).getVisibility());
    assertEquals("Get Started 🚀", text(last, R.id.btnSlideNext));
    last.findViewById(R.id.btnSlideNext).performClick();
    assertEquals(1, next[0]);
  }
}
