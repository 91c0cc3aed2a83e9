/*
 * Exercises the client's account screens: notifications, profile and sign-out, saved addresses,
 * coupons, wallet, referral and password change. Each screen is hosted through
 * ClientBookingsTest.host or built as an activity, and checked against the server store. Before
 * each test the client API is reset and the default client signed in. Tests that change records
 * call ownClient, which inserts a fresh user and stores its session token in client_prefs so that
 * later requests act for that user. Rows are found by a view's text with ClientBookingsTest.row,
 * and replies are awaited with Backend.idleUntil.
 */
package com.zenrovio.app;

import static com.zenrovio.app.ClientBookingsTest.host;
import static com.zenrovio.app.ClientBookingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.fragments.client.ClientNotificationsFragment;
import com.zenrovio.app.fragments.client.ClientProfileFragment;
import java.lang.reflect.Method;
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

/** Notifications, profile and sign-out, saved addresses, coupons, wallet, referral, change password. */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest {
  /**
   * Taken after sign-in so tests can insert rows and read back what the screens wrote.
   */
  private Store store;

  @Before
  public void signIn() throws Exception {
    // The client API is reset before sign-in so no token from an earlier test carries over.
    ClientApiClient.reset();
    Backend.signIn("client");
    store = Backend.server().store;
  }

  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** A new client of its own, signed in, for tests that change the account's records. */
  private Map<String, Object> ownClient(String phone) {
    // Each caller passes its own phone, which also makes the referral code distinct. The password
    // old12345 is the one the password tests submit as current.
    Map<String, Object> user = store.insert("users", "role", "client", "name", "Own Client", "phone", phone,
        "password", "old12345", "wallet_balance", 0, "referral_code", "OWN" + phone);
    // Reset again after the insert so the API client reads the new token instead of the one from
    // signIn.
    ClientApiClient.reset();
    app().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit()
        .putString("api_token", store.newSession(user)).commit();
    return user;
  }

  @Test
  public void notifications_listedAndATapMarksOneRead() {
    Map<String, Object> n = store.insert("notifications", "user_id", 1, "type", "booking", "title", "Fixer assigned",
        "body", "Ali Raza is on the way.", "is_read", false, "reference_id", 1, "created_at", "2026-12-17 12:00:00");
    // host attaches the fragment and creates its view, so the list starts loading at once.
    ClientNotificationsFragment f = host(new ClientNotificationsFragment());
    RecyclerView rv = f.requireView().findViewById(R.id.rvClientNotifications);
    Backend.idleUntil(() -> row(rv, android.R.id.text1, "Fixer assigned") != null);
    View item = row(rv, android.R.id.text1, "Fixer assigned");
    TextView title = item.findViewById(android.R.id.text1);
    assertEquals("Ali Raza is on the way.", ((TextView) item.findViewById(android.R.id.text2)).getText().toString());
    // Unread notifications show their title in bold.
    assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
    assertEquals(View.GONE, f.requireView().findViewById(R.id.tvEmptyNotifications).getVisibility());

    // The map n is the store's live row, so the read flag set by the server shows up in it
    // directly.
    item.performClick();
    Backend.idleUntil(() -> Boolean.TRUE.equals(n.get("is_read")));
    // After the update the row is rebound in normal style, and a null typeface counts as normal.
    Backend.idleUntil(() -> {
      TextView t = row(rv, android.R.id.text1, "Fixer assigned").findViewById(android.R.id.text1);
      return t.getTypeface() == null || t.getTypeface().getStyle() == Typeface.NORMAL;
    });
  }

  @Test
  public void profile_detailsEditNameAvatarAndDarkMode() {
    // Saved in dark mode; switched back to light, the app's usual night mode, so no other screen is recreated.
    app().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).edit().putBoolean("dark_mode", true).commit();
    ClientProfileFragment f = host(new ClientProfileFragment());
    View v = f.requireView();
    TextView wallet = v.findViewById(R.id.tvClientWalletBalance);
    // The wallet label becomes Rs. 500 only once the profile request answers.
    Backend.idleUntil(() -> "Rs. 500".contentEquals(wallet.getText()));
    assertEquals("Sara Khan", ((TextView) v.findViewById(R.id.tvClientProfileName)).getText().toString());
    assertEquals("sara@example.com", ((TextView) v.findViewById(R.id.tvClientProfileEmail)).getText().toString());

    v.findViewById(R.id.btnClientEditProfile).performClick();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.etEditName)).setText("Sara K.");
    // Saving updates both the header and the cached client_name at once, with no looper idle.
    dialog.findViewById(R.id.btnSaveName).performClick();
    assertEquals("Sara K.", ((TextView) v.findViewById(R.id.tvClientProfileName)).getText().toString());
    assertEquals("Sara K.", app().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getString("client_name", null));

    Activity host = f.requireActivity();
    v.findViewById(R.id.btnClientEditAvatar).performClick();
    // The avatar picker is started for a result, which receiveResult then delivers back to the
    // host.
    Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    // A picked image as an image URI the host can open without a media store.
    Uri photo = Uri.parse("android.resource://com.zenrovio.app/" + R.drawable.bg_category_tab_active);
    shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    assertEquals(photo.toString(), app().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getString("client_avatar", null));
    assertEquals("Profile picture updated!", ShadowToast.getTextOfLatestToast());
    // The read grant is kept, so the stored picture still opens after a restart.
    assertEquals(photo, app().getContentResolver().getPersistedUriPermissions().get(0).getUri());

    // The switch starts checked from the saved dark_mode flag, and unchecking it writes false
    // straight away.
    Switch dark = v.findViewById(R.id.switchDarkMode);
    assertTrue(dark.isChecked());
    dark.setChecked(false);
    assertFalse(app().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).getBoolean("dark_mode", true));
  }

  @Test
  public void profile_eachMenuRowOpensItsScreenIncludingCoupons() {
    ClientProfileFragment f = host(new ClientProfileFragment());
    // Each pair is a menu row id and the activity it must start. One intent is consumed per click,
    // so the pairs are checked in order.
    Object[][] rows = {
        {R.id.menuWallet, ClientWalletActivity.class}, {R.id.menuAddresses, ClientAddressesActivity.class},
        {R.id.menuChangePassword, ClientChangePasswordActivity.class}, {R.id.menuReferral, ClientReferralActivity.class},
        {R.id.menuCoupons, ClientCouponsActivity.class}, {R.id.menuBecomeDealer, DealerSignupActivity.class}};
    for (Object[] r : rows) {
      f.requireView().findViewById((int) r[0]).performClick();
      assertEquals(((Class<?>) r[1]).getName(), shadowOf(f.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }
    // The privacy row starts a view intent whose data is the policy page's address.
    f.requireView().findViewById(R.id.menuPrivacyPolicy).performClick();
    assertEquals("https://company.example/privacy-policy.php",
        shadowOf(f.requireActivity()).getNextStartedActivity().getData().toString());
  }

  @Test
  public void profile_signOutClearsTheSessionAndOpensLogin() {
    ClientProfileFragment f = host(new ClientProfileFragment());
    f.requireView().findViewById(R.id.btnClientLogout).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent login = shadowOf(f.requireActivity()).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // CLEAR_TASK is set so the login screen replaces the signed-in task, and every key in
    // client_prefs is removed.
    assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(app().getSharedPreferences("client_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
  }

  /**
   * Returns the address row whose tvAddress text matches, or null when none is shown.
   */
  private static View addressRow(ClientAddressesActivity a, String text) {
    return row(a.findViewById(R.id.rvAddresses), R.id.tvAddress, text);
  }

  @Test
  public void addresses_addThroughThePickerAndDelete() {
    Map<String, Object> me = ownClient("03110000001");
    ClientAddressesActivity a = Robolectric.buildActivity(ClientAddressesActivity.class).setup().get();
    View empty = a.findViewById(R.id.emptyState);
    // A new user has no addresses, so the empty state shows once the first load answers.
    Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);

    a.findViewById(R.id.btnAddNew).performClick();
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(LocationPickerActivity.class.getName(), pick.getComponent().getClassName());
    // from_addresses tells the picker which screen opened it.
    assertTrue(pick.getBooleanExtra("from_addresses", false));
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", "Plot 5, G-11, Islamabad")
        .putExtra("latitude", 33.6844).putExtra("longitude", 73.0479));
    Backend.idleUntil(() -> addressRow(a, "Plot 5, G-11, Islamabad") != null);
    Map<String, Object> saved = store.find("addresses", "user_id", me.get("id"));
    // The latitude is stored as the string 33.6844, not as a double.
    assertEquals("33.6844", saved.get("latitude"));
    assertEquals(View.GONE, empty.getVisibility());

    addressRow(a, "Plot 5, G-11, Islamabad").findViewById(R.id.btnDelete).performClick();
    // The toast appears only after the server answers. By then the record, the row and the empty
    // state have all been updated.
    Backend.idleUntil(() -> "Address deleted".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(store.find("addresses", "user_id", me.get("id")));
    assertNull(addressRow(a, "Plot 5, G-11, Islamabad"));
    assertEquals(View.VISIBLE, empty.getVisibility());
  }

  @Test
  public void addresses_twoQuickDeletesRemoveTheirOwnRows() throws Exception {
    Map<String, Object> me = ownClient("03110000003");
    for (String street : new String[] {"Street 1, F-6", "Street 2, F-7", "Street 3, F-8"}) {
      store.insert("addresses", "user_id", me.get("id"), "title", "Home", "address", street);
    }
    ClientAddressesActivity a = Robolectric.buildActivity(ClientAddressesActivity.class).setup().get();
    Backend.idleUntil(() -> addressRow(a, "Street 3, F-8") != null);
    // Two deletes fire close together, and each must remove its own row even though the list has
    // shifted by the time the first reply lands.
    addressRow(a, "Street 1, F-6").findViewById(R.id.btnDelete).performClick();
    Thread.sleep(500); // its reply waits on the main thread while the second row is deleted
    addressRow(a, "Street 2, F-7").findViewById(R.id.btnDelete).performClick();
    RecyclerView rv = a.findViewById(R.id.rvAddresses);
    // Both the store and the adapter must be down to a single entry, the third street.
    Backend.idleUntil(() -> store.where("addresses", "user_id", me.get("id")).size() == 1 && rv.getAdapter().getItemCount() == 1);
    assertNotNull(addressRow(a, "Street 3, F-8"));
  }

  @Test
  public void addresses_aReloadThatComesBackEmptyClearsTheOldRows() throws Exception {
    Map<String, Object> me = ownClient("03110000002");
    Map<String, Object> home = store.insert("addresses", "user_id", me.get("id"), "title", "Home", "address", "Street 9, E-7");
    ClientAddressesActivity a = Robolectric.buildActivity(ClientAddressesActivity.class).setup().get();
    Backend.idleUntil(() -> addressRow(a, "Street 9, E-7") != null);

    store.delete("addresses", home.get("id"));
    // Reflection calls the private fetchAddresses, reloading after the record was deleted in the
    // store without recreating the activity.
    Method reload = ClientAddressesActivity.class.getDeclaredMethod("fetchAddresses");
    reload.setAccessible(true);
    reload.invoke(a);
    View empty = a.findViewById(R.id.emptyState);
    // An empty reply must show the empty state and drop the old row, not keep the previous list.
    Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    assertNull(addressRow(a, "Street 9, E-7"));
  }

  @Test
  public void coupons_listedAndCopied() {
    ClientCouponsActivity a = Robolectric.buildActivity(ClientCouponsActivity.class).setup().get();
    RecyclerView rv = a.findViewById(R.id.rvCoupons);
    Backend.idleUntil(() -> row(rv, R.id.tvCouponCode, "SARA200") != null);
    View welcome = row(rv, R.id.tvCouponCode, "WELCOME10");
    // The expected year is built from LocalDate.now, so the check does not go out of date.
    assertEquals("Valid till: " + (java.time.LocalDate.now().getYear() + 1) + "-01-31",
        ((TextView) welcome.findViewById(R.id.tvCouponExpiry)).getText().toString());
    assertNull(row(rv, R.id.tvCouponCode, "OLD50")); // expired: the booking's check refuses it
    welcome.findViewById(R.id.btnCopyCoupon).performClick();
    ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
    // Copy puts the code on the clipboard as the first item of the primary clip.
    assertEquals("WELCOME10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Coupon copied!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void wallet_showsTheBalance() {
    ClientWalletActivity a = Robolectric.buildActivity(ClientWalletActivity.class).setup().get();
    TextView balance = a.findViewById(R.id.tvWalletBalance);
    // Waits for the label to leave its initial Rs. 0 before reading the balance.
    Backend.idleUntil(() -> !"Rs. 0".contentEquals(balance.getText()));
    assertEquals("Rs. 500", balance.getText().toString());
  }

  @Test
  public void referral_codeHistoryAndShare() {
    ClientReferralActivity a = Robolectric.buildActivity(ClientReferralActivity.class).setup().get();
    TextView code = a.findViewById(R.id.tvReferralCode);
    RecyclerView rv = a.findViewById(R.id.rvReferrals);
    // The code and the history row both come from the server, so the wait needs both.
    Backend.idleUntil(() -> "SARA500".contentEquals(code.getText()) && row(rv, R.id.tvName, "Bilal Ahmed") != null);
    assertEquals("+ Rs.200", ((TextView) row(rv, R.id.tvName, "Bilal Ahmed").findViewById(R.id.tvBonus)).getText().toString());
    // The count label keeps the plural form even for one friend.
    assertEquals("1 friends joined", ((TextView) a.findViewById(R.id.tvReferralCount)).getText().toString());

    a.findViewById(R.id.btnShareGeneral).performClick();
    // Share starts a chooser, and the real send intent is its EXTRA_INTENT.
    Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SARA500"));
  }

  /**
   * Fills all three fields and taps Update. Callers check the error label or the store afterwards.
   */
  private static void fill(Activity a, String current, String next, String confirm) {
    ((TextView) a.findViewById(R.id.etCurrentPassword)).setText(current);
    ((TextView) a.findViewById(R.id.etNewPassword)).setText(next);
    ((TextView) a.findViewById(R.id.etConfirmPassword)).setText(confirm);
    a.findViewById(R.id.btnUpdatePassword).performClick();
  }

  @Test
  public void changePassword_updatesTheStoredPassword() {
    Map<String, Object> me = ownClient("03110000003");
    ClientChangePasswordActivity a = Robolectric.buildActivity(ClientChangePasswordActivity.class).setup().get();
    fill(a, "old12345", "new12345", "new12345");
    // The screen finishes once the server accepts. me is the store's live row, so it already holds
    // the new password.
    Backend.idleUntil(a::isFinishing);
    assertEquals("new12345", me.get("password"));
  }

  @Test
  public void changePassword_wrongCurrentAndMismatchedConfirmationGetTheirMessages() {
    Map<String, Object> me = ownClient("03110000004");
    ClientChangePasswordActivity a = Robolectric.buildActivity(ClientChangePasswordActivity.class).setup().get();
    TextView error = a.findViewById(R.id.tvNewPasswordError);
    // A mismatch is caught on the screen before any request, so the error shows without idling.
    fill(a, "old12345", "new12345", "new54321");
    assertEquals("Passwords do not match", error.getText().toString());

    fill(a, "wrong999", "new12345", "new12345");
    // A wrong current password is refused by the server. The screen stays open and the stored
    // password is unchanged.
    Backend.idleUntil(() -> "Current password is incorrect".contentEquals(error.getText()));
    assertFalse(a.isFinishing());
    assertEquals("old12345", me.get("password"));
  }
}
