/*
 * Drives LoginActivity, SplashActivity, PrivacyConsentActivity and DealerSignupActivity against
 * the backend store. It checks what each one leaves in SharedPreferences, cookies and the store.
 * Sessions live in two preference files: client_prefs for the client and for a dealer made by
 * sign-up, and fixer_prefs for vendor, admin and dealer sign-in. For that reason signOutLocally
 * clears both before a sign-in. signIn waits until the Login button is enabled again, which marks
 * the request as answered.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrovio.app.api.ApiClient;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Store;
import stubs.StubServer;

/** Sign-in for each role, its error messages, dealer sign-up and the vendor's privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception {
    server = Backend.server();
  }

  @Test
  public void eachRoleSignsInAndLandsWhereSplashSendsIt() {
    // Each row holds phone, password and the class the sign-in should start. The admin's class is
    // given by name.
    String[][] accounts = {{Store.CLIENT_PHONE, Store.CLIENT_PASSWORD, LocationPickerActivity.class.getName()},
        {Store.VENDOR_PHONE, Store.VENDOR_PASSWORD, MainActivity.class.getName()},
        {Store.ADMIN_PHONE, Store.ADMIN_PASSWORD, "com.zenrovio.app.admin.NativeAdminMainActivity"},
        {Store.DEALER_PHONE, Store.DEALER_PASSWORD, AdminActivity.class.getName()}};
    for (String[] account : accounts) {
      signOutLocally();
      // Accepting privacy ahead of time lets a vendor land on MainActivity instead of the consent
      // screen. The preset push token is what the sign-in is expected to send to the server.
      prefs("fixer_prefs").edit().putBoolean("privacy_accepted", true).commit();
      prefs("fcm_prefs").edit().putString("fcm_token", "fcm-" + account[0]).commit();
      LoginActivity login = signIn(account[0], account[1]);
      Intent landed = shadowOf(login).getNextStartedActivity();
      assertEquals(account[2], landed.getComponent().getClassName());
      // Splash is only created. With the saved session it must route to the same component the
      // login started.
      SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
      assertEquals(landed.getComponent(), shadowOf(splash).getNextStartedActivity().getComponent());

      // The stored token is a live session of this user, and the push token reached the stand-in.
      boolean client = account[0].equals(Store.CLIENT_PHONE);
      // The api_token saved in the role's file must map to a server session of the same user.
      SharedPreferences session = prefs(client ? "client_prefs" : "fixer_prefs");
      Map<String, Object> user = server.store.userBySession(session.getString("api_token", null));
      assertEquals(account[0], user.get("phone"));
      assertEquals(account[0], session.getString(client ? "client_phone" : "user_phone", null));
      if (!client) {
        // Every role except the client also saves its user id as vendor_id, and gets a PHPSESSID
        // cookie equal to its api_token.
        assertEquals(user.get("id"), session.getInt("vendor_id", -1));
        // The web session of the raw vendor calls: the sign-in's cookie.
        assertTrue(CookieManager.getInstance().getCookie(ApiClient.BASE_URL).contains("PHPSESSID=" + session.getString("api_token", null)));
      }
      // The push token is sent asynchronously, so the user row is polled until it has arrived.
      Backend.idleUntil(() -> ("fcm-" + account[0]).equals(user.get("fcm_token")));
    }
  }

  @Test
  public void emptyFieldsAndAWrongPasswordShowTheirMessages() {
    signOutLocally();
    // An empty phone is reported before the password is checked. A wrong password shows the error
    // text, keeps the screen open and saves no session.
    LoginActivity login = signIn("", "");
    assertEquals("Phone number is required", ((TextInputLayout) login.findViewById(R.id.tilPhone)).getError());
    login = signIn(Store.CLIENT_PHONE, "");
    assertEquals("Password is required", ((TextInputLayout) login.findViewById(R.id.tilPassword)).getError());

    login = signIn(Store.CLIENT_PHONE, "wrong-password");
    TextView error = login.findViewById(R.id.tvLoginError);
    assertEquals("Invalid phone number or password", error.getText().toString());
    assertFalse(login.isFinishing());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertFalse(prefs("client_prefs").getBoolean("is_logged_in", false));
  }

  @Test
  public void vendorSeesThePrivacyConsentOnceAfterSigningIn() {
    signOutLocally();
    // Removing the flag makes the consent screen follow a vendor sign-in.
    prefs("fixer_prefs").edit().remove("privacy_accepted").commit();
    Intent consent = shadowOf(signIn(Store.VENDOR_PHONE, Store.VENDOR_PASSWORD)).getNextStartedActivity();
    assertEquals(PrivacyConsentActivity.class.getName(), consent.getComponent().getClassName());
    // Leaving it with Back and starting the app again: the saved session's home asks first.
    Intent home = shadowOf(Robolectric.buildActivity(SplashActivity.class).create().get()).getNextStartedActivity();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
    assertEquals(PrivacyConsentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    PrivacyConsentActivity screen = Robolectric.buildActivity(PrivacyConsentActivity.class, consent).setup().get();
    // Accepting saves the flag and continues to MainActivity, so the next sign-in skips consent.
    screen.findViewById(R.id.btnAccept).performClick();
    assertTrue(prefs("fixer_prefs").getBoolean("privacy_accepted", false));
    assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    signOutLocally();
    Intent next = shadowOf(signIn(Store.VENDOR_PHONE, Store.VENDOR_PASSWORD)).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void dealerSignupChecksFieldsRegistersOnceAndSignsIn() {
    signOutLocally();
    // Fields are checked in order: name, then phone, then PIN. "0300555" is too short for a phone,
    // and "12a4" fails because the PIN must be 4-16 digits.
    DealerSignupActivity signup = dealerSignup("", "", "");
    assertEquals("Name is required", ((TextInputLayout) signup.findViewById(R.id.tilDealerName)).getError());
    signup = dealerSignup("Hassan Traders", "0300555", "4321");
    assertEquals("Enter valid phone number", ((TextInputLayout) signup.findViewById(R.id.tilDealerPhone)).getError());
    signup = dealerSignup("Hassan Traders", "03005550101", "12a4");
    assertEquals("4-16 digits PIN required", ((TextInputLayout) signup.findViewById(R.id.tilDealerPin)).getError());

    // A valid sign-up stores a user with role "dealer", saves the session in client_prefs and
    // opens ClientMainActivity.
    DealerSignupActivity done = dealerSignup("Hassan Traders", "03005550101", "4321");
    Backend.idleUntil(done::isFinishing);
    assertEquals(ClientMainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    SharedPreferences session = prefs("client_prefs");
    assertTrue(session.getBoolean("is_logged_in", false));
    assertEquals("Hassan Traders", session.getString("client_name", null));
    Map<String, Object> dealer = server.store.userBySession(session.getString("api_token", null));
    assertEquals("dealer", dealer.get("role"));
    assertEquals("03005550101", dealer.get("phone"));

    // A second sign-up with the same phone is refused by the server, whatever the name and PIN.
    DealerSignupActivity again = dealerSignup("Other Name", "03005550101", "9999");
    TextView error = again.findViewById(R.id.tvDealerError);
    Backend.idleUntil(() -> error.getVisibility() == View.VISIBLE);
    assertEquals("This phone number is already registered", error.getText().toString());
  }

  private DealerSignupActivity dealerSignup(String name, String phone, String pin) {
    DealerSignupActivity a = Robolectric.buildActivity(DealerSignupActivity.class).setup().get();
    ((EditText) a.findViewById(R.id.etDealerName)).setText(name);
    ((EditText) a.findViewById(R.id.etDealerPhone)).setText(phone);
    ((EditText) a.findViewById(R.id.etDealerPin)).setText(pin);
    a.findViewById(R.id.btnDealerSignup).performClick();
    return a;
  }

  /** Types the phone and password, taps Login and waits until the screen answers. */
  private LoginActivity signIn(String phone, String password) {
    // Each call builds a fresh activity, so no error text carries over from an earlier attempt.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
    ((EditText) login.findViewById(R.id.etPassword)).setText(password);
    login.findViewById(R.id.btnLogin).performClick();
    Backend.idleUntil(() -> login.findViewById(R.id.btnLogin).isEnabled());
    return login;
  }

  private void signOutLocally() {
    prefs("client_prefs").edit().clear().commit();
    // client_prefs is wiped entirely. In fixer_prefs only the login flags are removed, so
    // privacy_accepted survives. Removing the cookies drops the previous PHPSESSID.
    prefs("fixer_prefs").edit().remove("is_logged_in").remove("is_admin").remove("is_dealer").commit();
    CookieManager.getInstance().removeAllCookies(null);
  }

  private SharedPreferences prefs(String name) {
    return app.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
}
