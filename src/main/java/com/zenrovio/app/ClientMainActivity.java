/*
 * Hosts the client side of the app: a drawer, a bottom bar and one fragment container, with a cart
 * banner and a sync pass for offline bookings layered on top. Bottom-bar taps, drawer items,
 * public switch methods and a "switch_tab" launch extra all end in loadFragment, which replaces
 * the container content and records it in currentFragment. Drawer and programmatic switches keep
 * the bottom bar in step through setBottomNavSilently, whose isNavigating flag stops the bar's
 * listener from loading a second fragment. CartManager change callbacks drive the banner, and
 * onResume plus the network-available callback drive a sequential upload of queued bookings
 * guarded by isSyncing. Everything registered in onCreate (cart listener, pulse animation, network
 * callback) is released in onDestroy.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenrovio.app.fragments.client.ClientBookingsFragment;
import com.zenrovio.app.fragments.client.ClientHomeFragment;
import com.zenrovio.app.fragments.client.ClientNotificationsFragment;
import com.zenrovio.app.fragments.client.ClientProfileFragment;
import com.zenrovio.app.fragments.client.ClientServicesFragment;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.LocalServicesData;
import com.zenrovio.app.utils.ThemeHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class ClientMainActivity extends AppCompatActivity
    implements CartManager.CartChangeListener {

  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private BottomNavigationView bottomNavView;
  private Fragment currentFragment;
  private long backPressedTime = 0;
  /**
   * While true, the bottom bar's listener accepts a selection without loading a fragment; only
   * setBottomNavSilently sets it, and only for the length of one synchronous call.
   */
  private boolean isNavigating = false;

  private View globalCartBanner;
  private TextView tvGlobalCartItems, tvGlobalCartPrice;
  private View btnGlobalCartBook;
  private android.animation.AnimatorSet pulse;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ThemeHelper.applyTheme(this);
    super.onCreate(savedInstanceState);
    getSharedPreferences("client_prefs", MODE_PRIVATE);

    setContentView(R.layout.activity_client_main);
    ThemeHelper.applySystemBars(this);

    drawerLayout = findViewById(R.id.drawer_layout);
    navigationView = findViewById(R.id.clientNavView);
    bottomNavView = findViewById(R.id.clientBottomNav);

    globalCartBanner = findViewById(R.id.globalCartBanner);
    tvGlobalCartItems = findViewById(R.id.tvGlobalCartItems);
    tvGlobalCartPrice = findViewById(R.id.tvGlobalCartPrice);
    btnGlobalCartBook = findViewById(R.id.btnGlobalCartBook);

    if (globalCartBanner != null) {
      globalCartBanner.setOnClickListener(v -> launchBookingActivity());
    }
    if (btnGlobalCartBook != null) {
      // The book button pulses forever between 100% and 108% scale, one cycle per 1500 ms on both
      // axes together; because it repeats infinitely it must be cancelled in onDestroy.
      android.animation.ObjectAnimator scaleX =
          android.animation.ObjectAnimator.ofFloat(btnGlobalCartBook, "scaleX", 1f, 1.08f, 1f);
      android.animation.ObjectAnimator scaleY =
          android.animation.ObjectAnimator.ofFloat(btnGlobalCartBook, "scaleY", 1f, 1.08f, 1f);
      scaleX.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
      scaleY.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
      scaleX.setDuration(1500);
      scaleY.setDuration(1500);
      pulse = new android.animation.AnimatorSet();
      pulse.playTogether(scaleX, scaleY);
      pulse.start();
    }

    // Registering here means onCartChanged can fire at any time until onDestroy removes this
    // activity; the immediate updateCartBanner call shows a cart that was filled before this
    // screen opened.
    CartManager.getInstance().addListener(this);
    updateCartBanner();

    loadFragment(new ClientHomeFragment());

    // Bottom nav — bounce the tapped item and swap the fragment
    bottomNavView.setOnItemSelectedListener(
        item -> {
          // A selection made through setBottomNavSilently lands here with isNavigating set, so the
          // fragment already loaded by the caller is kept and the item is still shown as selected.
          if (isNavigating) return true;

          // Bottom bar item views carry their menu item id, so the tapped item's view can be
          // looked up and bounced; when no view is found the tab still switches.
          android.view.View view = bottomNavView.findViewById(item.getItemId());
          if (view != null) {
            view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_nav_bounce));
          }

          int id = item.getItemId();
          if (id == R.id.nav_bottom_home) {
            loadFragment(new ClientHomeFragment());
            return true;
          } else if (id == R.id.nav_bottom_services) {
            loadFragment(new ClientServicesFragment());
            return true;
          } else if (id == R.id.nav_bottom_bookings) {
            loadFragment(new ClientBookingsFragment());
            return true;
          } else if (id == R.id.nav_bottom_account) {
            loadFragment(new ClientProfileFragment());
            return true;
          }
          // Returning false for an unknown id tells the bar not to mark that item as selected.
          return false;
        });

    // Default select home
    bottomNavView.setSelectedItemId(R.id.nav_bottom_home);

    // Navigation drawer
    if (navigationView != null) {
      navigationView.setNavigationItemSelectedListener(
          item -> {
            if (drawerLayout != null) {
              drawerLayout.closeDrawer(GravityCompat.START);
            }
            // The drawer is closed first for every item, including those that leave the screen
            // such as logout or share.
            return handleNavigation(item.getItemId());
          });
      updateDrawerHeader();
    }

    // Handle switch_tab intent from external activities
    int switchTab = getIntent().getIntExtra("switch_tab", -1);
    // Resource ids are positive, so the default of -1 means no extra was sent; only the bookings
    // and services ids do anything in handleSwitchTab, other values are ignored.
    if (switchTab > 0) {
      handleSwitchTab(switchTab);
    }

    registerNetworkCallback();
  }

  /**
   * Maps drawer item ids (the nav_client_* set, not the bottom bar ids) to actions and returns
   * true when the id was recognised. Tab-like items load a fresh fragment and mirror the choice on
   * the bottom bar silently; notifications has no bottom tab, so the bar keeps its previous
   * highlight. The remaining items open external apps through intents, show a placeholder toast,
   * or log out.
   */
  private boolean handleNavigation(int id) {
    android.util.Log.d("ClientMain", "handleNavigation: " + id);

    if (id == R.id.nav_client_home) {
      loadFragment(new ClientHomeFragment());
      setBottomNavSilently(R.id.nav_bottom_home);
      return true;
    } else if (id == R.id.nav_client_services) {
      loadFragment(new ClientServicesFragment());
      setBottomNavSilently(R.id.nav_bottom_services);
      return true;
    } else if (id == R.id.nav_client_bookings) {
      loadFragment(new ClientBookingsFragment());
      setBottomNavSilently(R.id.nav_bottom_bookings);
      return true;
    } else if (id == R.id.nav_client_notifications) {
      loadFragment(new ClientNotificationsFragment());
      return true;
    } else if (id == R.id.nav_client_profile) {
      loadFragment(new ClientProfileFragment());
      setBottomNavSilently(R.id.nav_bottom_account);
      return true;
    } else if (id == R.id.nav_client_support) {
      // WhatsApp support
      Intent wa = new Intent(Intent.ACTION_VIEW,
          android.net.Uri.parse("https://wa.me/920000000000"));
      startActivity(wa);
      return true;
    } else if (id == R.id.nav_client_wallet) {
      Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
      return true;
    } else if (id == R.id.nav_client_share) {
      // The chooser lets the user pick the target app; the text carries a store link built from
      // this app's own package name.
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fixer Company");
      shareIntent.putExtra(Intent.EXTRA_TEXT,
          "Check out Fixer Company app! Download now: https://play.google.com/store/apps/details?id="
              + getPackageName());
      startActivity(Intent.createChooser(shareIntent, "Share via"));
      return true;
    } else if (id == R.id.nav_client_addresses) {
      Toast.makeText(this, "Saved addresses coming soon!", Toast.LENGTH_SHORT).show();
      return true;
    } else if (id == R.id.nav_client_password) {
      Toast.makeText(this, "Change password coming soon!", Toast.LENGTH_SHORT).show();
      return true;
    } else if (id == R.id.nav_client_referral) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT,
          "Join Fixer Company! Download: https://play.google.com/store/apps/details?id="
              + getPackageName());
      startActivity(Intent.createChooser(shareIntent, "Share via"));
      return true;
    } else if (id == R.id.nav_client_logout) {
      logout();
      return true;
    }

    return false;
  }

  // ═══════════ SELECT BOTTOM NAV WHILE ITS LISTENER IGNORES THE CHANGE ═══════════

  private void setBottomNavSilently(int menuItemId) {
    // Selecting the item fires the bar's listener synchronously, which sees isNavigating and
    // returns without loading; the flag is reset right after, so later user taps behave normally.
    if (bottomNavView == null) return;
    isNavigating = true;
    bottomNavView.setSelectedItemId(menuItemId);
    isNavigating = false;
  }

  private void loadFragment(Fragment fragment) {
    // Kept so the sync completion can tell whether the bookings list is on screen and needs
    // reloading.
    currentFragment = fragment;
    getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .replace(R.id.clientFragmentContainer, fragment)
        .commit();
  }

  public void openDrawer() {
    if (drawerLayout != null) {
      drawerLayout.openDrawer(GravityCompat.START);
    }
  }

  /**
   * Reads the login flag and profile fields from client_prefs; a guest sees placeholder text and a
   * header that opens the login screen. A logged-in user's header gets no click handler, and a
   * missing phone shows as empty.
   */
  private void updateDrawerHeader() {
    if (navigationView == null) return;
    View headerView = navigationView.getHeaderView(0);
    if (headerView == null) return;

    TextView tvName = headerView.findViewById(R.id.tvDrawerName);
    TextView tvPhone = headerView.findViewById(R.id.tvDrawerPhone);
    SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
    boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);

    if (isLoggedIn) {
      if (tvName != null) tvName.setText(prefs.getString("client_name", "User"));
      if (tvPhone != null) tvPhone.setText(prefs.getString("client_phone", ""));
    } else {
      if (tvName != null) tvName.setText("Guest User");
      if (tvPhone != null) tvPhone.setText("Tap to Login");
      headerView.setOnClickListener(v -> {
        startActivity(new Intent(this, com.zenrovio.app.LoginActivity.class));
      });
    }
  }

  /**
   * Expects a drawer id such as nav_client_bookings; passing a bottom bar id matches nothing in
   * handleNavigation and changes nothing.
   */
  public void switchToTab(int menuItemId) {
    handleNavigation(menuItemId);
  }

  /** Switch to a tab with Bundle arguments (e.g., category filter) */
  public void switchToTabWithArgs(int menuItemId, Bundle args) {
    // Only the services destination takes the arguments; for any other id the Bundle is dropped
    // and handleNavigation loads a plain fragment.
    if (menuItemId == R.id.nav_client_services) {
      ClientServicesFragment fragment = new ClientServicesFragment();
      if (args != null) fragment.setArguments(args);
      loadFragment(fragment);
      setBottomNavSilently(R.id.nav_bottom_services);
    } else {
      // For other tabs, just use default behavior
      handleNavigation(menuItemId);
    }
  }

  /** Handle switch_tab intent extra from external activities */
  private void handleSwitchTab(int tabId) {
    if (tabId == R.id.nav_client_bookings) {
      loadFragment(new ClientBookingsFragment());
      setBottomNavSilently(R.id.nav_bottom_bookings);
    } else if (tabId == R.id.nav_client_services) {
      loadFragment(new ClientServicesFragment());
      setBottomNavSilently(R.id.nav_bottom_services);
    }
  }

  /** Switch to services tab with a specific category filter */
  public void switchToServicesWithCategory(String categorySlug, String categoryName) {
    Fragment fragment;
    // Beautician categories open a separate fragment, but the services tab is still highlighted.
    // The slug and name are stored under two key pairs with identical values so either naming can
    // be read by the receiving fragment.
    if (LocalServicesData.isBeauticianCategory(categorySlug)) {
      fragment = new com.zenrovio.app.fragments.client.ClientBeauticianFragment();
    } else {
      fragment = new ClientServicesFragment();
    }
    Bundle args = new Bundle();
    args.putString("category_slug", categorySlug);
    args.putString("category_name", categoryName);
    args.putString("filter_category_slug", categorySlug);
    args.putString("filter_category_name", categoryName);
    fragment.setArguments(args);
    loadFragment(fragment);
    setBottomNavSilently(R.id.nav_bottom_services);
  }

  /** Switch to services tab and focus the search bar */
  public void switchToServicesAndFocusSearch() {
    ClientServicesFragment fragment = new ClientServicesFragment();
    Bundle args = new Bundle();
    // The services fragment receives this flag as an argument on creation; nothing else in this
    // class reads it.
    args.putBoolean("focus_search", true);
    fragment.setArguments(args);
    loadFragment(fragment);
    setBottomNavSilently(R.id.nav_bottom_services);
  }

  public void logout() {
    // Clearing the whole preference file drops the login flag, profile fields and api_token in one
    // step; the new-task and clear-task flags remove this activity's task so Back cannot return to
    // the client screens.
    getSharedPreferences("client_prefs", MODE_PRIVATE).edit().clear().apply();
    Intent intent = new Intent(this, com.zenrovio.app.LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the foreground, so bookings queued while the user was elsewhere are
    // retried even when the network never dropped.
    checkAndSyncOfflineBookings();
  }

  /**
   * Stays null if the connectivity service was missing or registration threw, in which case
   * onDestroy skips unregistering.
   */
  private android.net.ConnectivityManager.NetworkCallback networkCallback;

  private void registerNetworkCallback() {
    try {
      android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        cm.registerDefaultNetworkCallback(networkCallback = new android.net.ConnectivityManager.NetworkCallback() {
          @Override
          public void onAvailable(android.net.Network network) {
            super.onAvailable(network);
            // The connectivity callback is not delivered on the UI thread, so the sync is posted
            // to it; isSyncing then keeps this trigger and onResume from starting overlapping
            // passes.
            runOnUiThread(() -> syncQueuedBookings());
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void checkAndSyncOfflineBookings() {
    java.util.List<com.zenrovio.app.models.booking.BookingRequest> queue = com.zenrovio.app.utils.OfflineBookingManager.getQueuedBookings(this);
    if (queue.isEmpty()) return;

    // Check connectivity first
    android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    android.net.NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
    // Without a connected active network the queue is left untouched; the network callback will
    // start the sync when a network appears.
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

    if (isConnected) {
      syncQueuedBookings();
    }
  }

  /**
   * True from the start of a pass until it reaches the end of its list or hits a connection
   * failure.
   */
  private boolean isSyncing = false;

  private synchronized void syncQueuedBookings() {
    if (isSyncing) return;
    java.util.List<com.zenrovio.app.models.booking.BookingRequest> queue = com.zenrovio.app.utils.OfflineBookingManager.getQueuedBookings(this);
    if (queue.isEmpty()) return;

    isSyncing = true;
    android.util.Log.d("ClientMainActivity", "Syncing " + queue.size() + " offline bookings...");
    
    SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
    // The stored token is read once and reused for every request in the pass.
    String token = prefs.getString("api_token", "");

    // Submit queued bookings one at a time
    submitNextOfflineBooking(token, queue, 0);
  }

  /**
   * Sends the bookings one at a time, each request starting only from the previous request's
   * callback, so the server receives them in queue order. The index walks the snapshot list read
   * at the start, while successes are removed from the stored queue. Example: with three queued
   * and the second rejected, the first is removed, the second is logged and kept, the third is
   * sent, and the end check finds one left and shows the partial message.
   */
  private void submitNextOfflineBooking(String token, java.util.List<com.zenrovio.app.models.booking.BookingRequest> queue, int index) {
    if (index >= queue.size()) {
      // Reaching the end only means every item was tried. Bookings the server rejected are still
      // in the stored queue, and then the message says so.
      isSyncing = false;
      boolean allSynced = com.zenrovio.app.utils.OfflineBookingManager.getQueuedBookings(this).isEmpty();
      runOnUiThread(() -> {
        Toast.makeText(this, allSynced ? "Offline bookings synced successfully!" : "Some offline bookings could not be synced", Toast.LENGTH_LONG).show();
        // A new bookings fragment is loaded only when one is currently displayed, so the list
        // shows the just-created bookings without pulling the user away from another tab.
        if (currentFragment instanceof ClientBookingsFragment) {
          loadFragment(new ClientBookingsFragment());
        }
      });
      return;
    }

    com.zenrovio.app.models.booking.BookingRequest request = queue.get(index);
    retrofit2.Call<com.zenrovio.app.models.booking.BookingResponse> call = com.zenrovio.app.api.ClientApiClient.getApi(this).createBooking("Bearer " + token, request);
    call.enqueue(new retrofit2.Callback<com.zenrovio.app.models.booking.BookingResponse>() {
      @Override
      public void onResponse(retrofit2.Call<com.zenrovio.app.models.booking.BookingResponse> call, retrofit2.Response<com.zenrovio.app.models.booking.BookingResponse> response) {
        // A booking counts as synced only with an HTTP success status, a parsed body and the
        // body's own success flag; anything else leaves it stored.
        if (response.isSuccessful() && response.body() != null && response.body().success) {
          com.zenrovio.app.utils.OfflineBookingManager.removeBooking(ClientMainActivity.this, request);
          // Proceed to next in sequence
          submitNextOfflineBooking(token, queue, index + 1);
        } else {
          android.util.Log.e("ClientMainActivity", "Failed to sync booking: " + (response.body() != null ? response.body().error : "Unknown error"));
          // A rejection does not stop the pass; the booking stays in storage for a later pass and
          // the next one is tried.
          submitNextOfflineBooking(token, queue, index + 1);
        }
      }

      @Override
      public void onFailure(retrofit2.Call<com.zenrovio.app.models.booking.BookingResponse> call, Throwable t) {
        // A connection failure ends the pass at this item with no toast; this booking and any
        // after it remain queued for the next onResume or network-available event.
        isSyncing = false;
        android.util.Log.e("ClientMainActivity", "Offline sync connection failure: " + t.getMessage());
      }
    });
  }

  /**
   * Back first closes an open drawer, then returns a non-home tab to home through the normal
   * listener (loading the home fragment), and only on home does it exit.
   */
  @Override
  public void onBackPressed() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else if (bottomNavView != null && bottomNavView.getSelectedItemId() != R.id.nav_bottom_home) {
      // Navigate to home tab first before exiting
      bottomNavView.setSelectedItemId(R.id.nav_bottom_home);
    } else {
      // On home tab: double-back to exit
      if (backPressedTime + 2000 > System.currentTimeMillis()) {
        super.onBackPressed();
      } else {
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        backPressedTime = System.currentTimeMillis();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This removes the listener and the network callback added in onCreate, and stops the pulse.
    CartManager.getInstance().removeListener(this);
    if (pulse != null) pulse.cancel();
    if (networkCallback != null) {
      ((android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }
  }

  @Override
  public void onCartChanged() {
      // CartManager may notify from any thread, so the banner update is always posted to the UI
      // thread.
      runOnUiThread(this::updateCartBanner);
  }

  /**
   * Shows the banner when the cart holds at least one item and hides it when empty; labels are
   * refreshed on every non-empty call. Example: 1 item gives "1 Service Added", 3 items give "3
   * Services Added", with the price after "Rs ".
   */
  private void updateCartBanner() {
      if (globalCartBanner == null) return;
      int itemsCount = CartManager.getInstance().getTotalItems();
      if (itemsCount > 0) {
          // The slide-in runs only when the banner was hidden, so repeated cart changes while it
          // is shown just update the text without replaying the animation.
          if (globalCartBanner.getVisibility() != View.VISIBLE) {
              globalCartBanner.setVisibility(View.VISIBLE);
              globalCartBanner.setAlpha(0f);
              // Starting 50 px lower and transparent, the banner rises into place over 150 ms with
              // an overshoot; the hide path reverses the same 50 px offset.
              globalCartBanner.setTranslationY(50f);
              globalCartBanner.animate().alpha(1f).translationY(0f).setDuration(150).setInterpolator(new android.view.animation.OvershootInterpolator()).start();
          }
          if (tvGlobalCartItems != null) tvGlobalCartItems.setText(itemsCount + (itemsCount == 1 ? " Service Added" : " Services Added"));
          if (tvGlobalCartPrice != null) tvGlobalCartPrice.setText("Rs " + CartManager.getInstance().getTotalPrice());
      } else {
          if (globalCartBanner.getVisibility() == View.VISIBLE) {
              // The banner stays VISIBLE until the fade ends, then becomes GONE. A change back to
              // a non-empty cart during the fade skips the slide-in, and the banner is shown again
              // when the fade ends.
              globalCartBanner.animate().alpha(0f).translationY(50f).setDuration(150).withEndAction(() -> {
                  if (CartManager.getInstance().getTotalItems() > 0) {
                      globalCartBanner.setAlpha(1f);
                      globalCartBanner.setTranslationY(0f);
                  } else {
                      globalCartBanner.setVisibility(View.GONE);
                  }
              }).start();
          }
      }
  }

  /**
   * Does nothing for an empty cart; a guest is sent to login and the cart is kept. Otherwise each
   * cart entry becomes a JSON object with id, name, price, its quantity looked up by id, and
   * category when present, and the array is passed to the booking screen as one string extra. Any
   * failure while building the JSON only prints the stack trace, so the booking screen is not
   * opened.
   */
  private void launchBookingActivity() {
      java.util.Map<String, com.zenrovio.app.models.client.ServicesResponse.ServiceItem> cartServices = CartManager.getInstance().getCartServices();
      java.util.Map<String, Integer> cartQuantities = CartManager.getInstance().getCartQuantities();
      if (cartServices.isEmpty()) return;

      SharedPreferences prefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
      if (!prefs.getBoolean("is_logged_in", false)) {
          Toast.makeText(this, "Please login to book services", Toast.LENGTH_LONG).show();
          Intent loginIntent = new Intent(this, com.zenrovio.app.LoginActivity.class);
          startActivity(loginIntent);
          return;
      }

      try {
          org.json.JSONArray cartArray = new org.json.JSONArray();
          for (com.zenrovio.app.models.client.ServicesResponse.ServiceItem s : cartServices.values()) {
              org.json.JSONObject obj = new org.json.JSONObject();
              obj.put("id", s.id);
              obj.put("name", s.name);
              obj.put("price", s.price);
              obj.put("quantity", cartQuantities.get(s.id));
              if (s.category != null) obj.put("category", s.category);
              cartArray.put(obj);
          }
          Intent intent = new Intent(this, com.zenrovio.app.BookingActivity.class);
          intent.putExtra("cart_data", cartArray.toString());
          startActivity(intent);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
