/*
 * Exercises ClientMainActivity, the client's main screen: bottom tabs, the side drawer, the global
 * cart banner, back handling, sign-out, and the home tab's search and category cards. Each test
 * starts with an empty CartManager singleton and a signed-in client, and empties the cart again
 * afterwards, because the singleton outlives a test. The static helpers emptyCart, service, idle
 * and shown are also used from other test classes. Time moves only by idling Robolectric's paused
 * main looper, which runs posted work such as fragment transactions and delayed handlers.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zenrovio.app.fragments.client.ClientBeauticianFragment;
import com.zenrovio.app.fragments.client.ClientHomeFragment;
import com.zenrovio.app.fragments.client.ClientServicesFragment;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The client home shell (tabs, drawer, cart banner, back) and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ClientShellTest {
  private ClientMainActivity activity;

  @Before
  public void open() throws Exception {
    // Emptying before the activity is built keeps the cart banner hidden at the start.
    emptyCart();
    Backend.signIn("client");
    activity = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
    // idle(0) runs work already queued without advancing the clock.
    idle(0);
  }

  @After
  public void close() {
    emptyCart();
  }

  // ── helpers shared by the shop tests ──
  static void emptyCart() {
    for (ServicesResponse.ServiceItem s : CartManager.getInstance().getCartServices().values()) {
      // Setting quantity 0 is how an item leaves the cart.
      CartManager.getInstance().setQuantity(s, 0);
    }
  }

  /**
   * Builds a bare cart item with a fixed "ac-services" category. The string id is the key the cart
   * stores it under.
   */
  static ServicesResponse.ServiceItem service(String id, String name, int price) {
    ServicesResponse.ServiceItem s = new ServicesResponse.ServiceItem();
    s.id = id;
    s.name = name;
    s.price = price;
    s.category = "ac-services";
    return s;
  }

  static void idle(long ms) {
    // Advances the paused main-looper clock by ms and runs every task that falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Runs the drawer's slide, which moves on each drawn frame. */
  private static void settle(DrawerLayout drawer) {
    // Twenty 50 ms steps give one simulated second. Each computeScroll advances the drawer's
    // settle animation, which on a device would move once per drawn frame.
    for (int i = 0; i < 20; i++) {
      idle(50);
      drawer.computeScroll();
    }
  }

  static Fragment shown(ClientMainActivity a) {
    // Flushes pending fragment transactions first, so the fragment returned is the one just
    // switched to.
    idle(0);
    return a.getSupportFragmentManager().findFragmentById(R.id.clientFragmentContainer);
  }

  @Test
  public void tabsDrawerCartBannerAndBack() throws Exception {
    NavigationView nav = activity.findViewById(R.id.clientNavView);
    View header = nav.getHeaderView(0);
    // The drawer header shows the signed-in client's name and phone.
    assertEquals("Sara Khan", ((TextView) header.findViewById(R.id.tvDrawerName)).getText().toString());
    assertEquals("03001234567", ((TextView) header.findViewById(R.id.tvDrawerPhone)).getText().toString());
    assertTrue(shown(activity) instanceof ClientHomeFragment);

    BottomNavigationView bottom = activity.findViewById(R.id.clientBottomNav);
    bottom.setSelectedItemId(R.id.nav_bottom_services);
    assertTrue(shown(activity) instanceof ClientServicesFragment);
    // Choosing Home in the drawer also moves the bottom-nav selection back to home.
    nav.getMenu().performIdentifierAction(R.id.nav_client_home, 0);
    assertTrue(shown(activity) instanceof ClientHomeFragment);
    assertEquals(R.id.nav_bottom_home, bottom.getSelectedItemId());
    // Support opens a WhatsApp web link, and Wallet only shows a toast.
    nav.getMenu().performIdentifierAction(R.id.nav_client_support, 0);
    assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
    nav.getMenu().performIdentifierAction(R.id.nav_client_wallet, 0);
    assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

    // The banner follows the cart and opens BookingActivity with it.
    View banner = activity.findViewById(R.id.globalCartBanner);
    assertEquals(View.GONE, banner.getVisibility());
    // Worked example: 1 x 4000 + 2 x 800 = 5600 for the price, and 1 + 2 = 3 for the count. The
    // count sums quantities, while cart_data holds one object per service, so it has length 2 with
    // the second-added fan at index 1.
    CartManager.getInstance().setQuantity(service("2", "AC Installation", 4000), 1);
    CartManager.getInstance().setQuantity(service("3", "Ceiling Fan Installation", 800), 2);
    idle(0);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals("3 Services Added", ((TextView) activity.findViewById(R.id.tvGlobalCartItems)).getText().toString());
    assertEquals("Rs 5600", ((TextView) activity.findViewById(R.id.tvGlobalCartPrice)).getText().toString());
    banner.performClick();
    Intent booking = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
    JSONArray cart = new JSONArray(booking.getStringExtra("cart_data"));
    assertEquals(2, cart.length());
    assertEquals("Ceiling Fan Installation", cart.getJSONObject(1).getString("name"));
    assertEquals(2, cart.getJSONObject(1).getInt("quantity"));

    // Back: closes the drawer, then goes home from another tab, then asks for a second press.
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    // Back is checked in order. First it closes an open drawer while staying on the tab, then it
    // moves a non-home tab to home. On home the first press only shows a toast, and the second
    // press finishes the activity.
    bottom.setSelectedItemId(R.id.nav_bottom_services);
    activity.openDrawer();
    settle(drawer);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    activity.onBackPressed();
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertEquals(R.id.nav_bottom_services, bottom.getSelectedItemId());
    activity.onBackPressed();
    assertEquals(R.id.nav_bottom_home, bottom.getSelectedItemId());
    assertTrue(shown(activity) instanceof ClientHomeFragment);
    activity.onBackPressed();
    assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void drawerSignOutClearsTheSessionAndOpensLogin() {
    ((NavigationView) activity.findViewById(R.id.clientNavView)).getMenu()
        .performIdentifierAction(R.id.nav_client_logout, 0);
    // Sign-out opens LoginActivity, clears is_logged_in in client_prefs and finishes this screen.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(activity.getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void leavingTheServicesSearchBeforeTheKeyboardOpensIsSafe() {
    // This switch posts a keyboard request about 200 ms later. The services fragment is removed
    // before then, and idling 300 ms lets that delayed task run against the removed fragment. The
    // test passes as long as nothing throws.
    activity.switchToServicesAndFocusSearch();
    activity.getSupportFragmentManager().executePendingTransactions();
    Fragment services = activity.getSupportFragmentManager().findFragmentById(R.id.clientFragmentContainer);
    assertTrue(services instanceof ClientServicesFragment);
    activity.getSupportFragmentManager().beginTransaction().remove(services).commitNow(); // within the 200 ms before the keyboard is asked for
    idle(300);
  }

  @Test
  public void homeShowsTheAreaHandsOnSearchAndOpensCategories() {
    // The area is saved before a fresh activity is built, so the home tab reads it when it is
    // created.
    RuntimeEnvironment.getApplication().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit()
        .putString("client_area", "F-8 Markaz").commit();
    activity = Robolectric.buildActivity(ClientMainActivity.class).setup().get();
    idle(0);
    assertEquals("F-8 Markaz", ((TextView) activity.findViewById(R.id.tvClientLocation)).getText().toString());

    EditText search = activity.findViewById(R.id.etClientSearchInput);
    // The IME search action switches to the services tab and carries the query into its search
    // field.
    search.setText("fan");
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertTrue(shown(activity) instanceof ClientServicesFragment);
    assertEquals("fan", ((EditText) activity.findViewById(R.id.etServicesSearch)).getText().toString());

    activity.switchToTab(R.id.nav_client_home);
    shown(activity);
    // Category cards switch after a short delay, which idle(200) covers. Plumber opens the
    // services tab titled with that category, while Beautician opens its own fragment.
    activity.findViewById(R.id.cardCatPlumber).performClick();
    idle(200);
    assertTrue(shown(activity) instanceof ClientServicesFragment);
    assertEquals("Plumber", ((TextView) activity.findViewById(R.id.tvServicesTitle)).getText().toString());

    activity.switchToTab(R.id.nav_client_home);
    shown(activity);
    activity.findViewById(R.id.cardCatBeautician).performClick();
    idle(200);
    assertTrue(shown(activity) instanceof ClientBeauticianFragment);
  }
}
