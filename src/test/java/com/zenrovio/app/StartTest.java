/*
 * Drives the app's launch and location screens under Robolectric against the Backend helper's
 * server. SplashActivity is checked three ways: an animated start that ends at login after an
 * update check, a forced update that holds the start and leads to installing the download, and
 * saved sessions in SharedPreferences that route straight from onCreate. The location tests chain
 * LocationPickerActivity and NativeMapActivity by handing results back through the shadows. A
 * Geocoder shadow and a proxied location client answer in place of the device services. Tests
 * share the server's store, so version rows a test adds are removed again after it.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;
import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.api.ApiClient;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** The launch and its routes, the forced update, location picking, the dealer panel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * The application context: prefs written through it are the files the activities read, and
   * intents built with it target the app's own activities.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Called so the backend exists before any activity is started; the returned server is not
    // used.
    Backend.server();
  }

  @After
  public void tearDown() throws Exception {
    // Drops every app_versions row except the one with version_code 1, so a newer version added by
    // a test (99 in the forced-update test) can't force an update in later tests sharing the
    // store.
    Backend.server().store.table("app_versions").removeIf(v -> !Store.same(v.get("version_code"), 1));
  }

  @Test
  public void loggedOutLaunchAnimatesChecksForUpdateThenShowsLogin() {
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
    SplashActivity splash = controller.get();
    // After create() alone the title is still hidden and nothing has been started: the animation
    // and the routing wait for the later lifecycle steps.
    assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashTitleFixer).getVisibility());
    assertNull(shadowOf(splash).peekNextStartedActivity());

    controller.start().resume().visible();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800)); // the animation, then the update check
    // The update check is a network call, so the test polls the backend until the splash has
    // started its next screen rather than waiting a fixed time.
    Backend.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    // The splash finishes itself once it has handed over to login.
    assertTrue(splash.isFinishing());
    // By now the animation has made the title visible.
    assertEquals(View.VISIBLE, splash.findViewById(R.id.splashTitleFixer).getVisibility());
  }

  @Test
  public void forcedUpdateStopsTheStartAndItsButtonInstallsTheDownload() throws Exception {
    // Version 99 with force_update set must stop the start; the message text is what the dialog is
    // expected to show word for word.
    Backend.server().store.insert("app_versions", "version_code", 99, "version_name", "9.9", "force_update", true,
        "update_message", "A new version of the app is available. Please update to continue.");
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
    Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Not cancelable: Back or a tap outside can't dismiss the dialog and let the start go on.
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals("A new version of the app is available. Please update to continue.", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // Neither a next screen nor finish(): the start is held at the dialog.
    assertNull(shadowOf(splash).peekNextStartedActivity());
    assertFalse(splash.isFinishing());

    // Update downloads the release; installing first needs the unknown-sources permission (request 1234).
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The Update button starts the download without dismissing the dialog.
    assertTrue(dialog.isShowing());
    // The download runs in the background; the test waits until it ends in a
    // startActivityForResult for the unknown-sources settings screen.
    Backend.idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
    // With the permission granted, the RESULT_OK answer from the settings screen leads straight to
    // the install intent.
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, null);
    Intent install = shadowOf(splash).getNextStartedActivity();
    // The install intent carries the APK MIME type, the type the package installer handles.
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  @Test
  public void savedSessionsRouteAtOnce() {
    // Each call saves one session and reads where SplashActivity went from onCreate: a client goes
    // to the picker until location_set is true, then to ClientMainActivity; a fixer goes to the
    // admin home, the dealer web panel or MainActivity.
    assertEquals(LocationPickerActivity.class.getName(), routeOf("client_prefs", "location_set", false).getComponent().getClassName());
    assertEquals(ClientMainActivity.class.getName(), routeOf("client_prefs", "location_set", true).getComponent().getClassName());
    assertEquals(NativeAdminMainActivity.class.getName(), routeOf("fixer_prefs", "is_admin", true).getComponent().getClassName());
    Intent dealer = routeOf("fixer_prefs", "is_dealer", true);
    assertEquals(AdminActivity.class.getName(), dealer.getComponent().getClassName());
    // The dealer route opens AdminActivity on the backend's dealer page, passed as target_url.
    assertEquals(ApiClient.BASE_URL + "dealer.php", dealer.getStringExtra("target_url"));
    assertEquals(MainActivity.class.getName(), routeOf("fixer_prefs", "is_admin", false).getComponent().getClassName());
    // Saved only now, after the plain fixer route was checked: with an active_order_id of 7 a
    // fixer session goes to OrderExecutionActivity with that id instead of MainActivity.
    app.getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).edit().putInt("active_order_id", 7).commit();
    Intent order = routeOf("fixer_prefs", "is_dealer", false);
    assertEquals(OrderExecutionActivity.class.getName(), order.getComponent().getClassName());
    assertEquals(7, order.getIntExtra("extra_order_id", -1));
  }

  /** Starts SplashActivity with a saved session of the prefs file plus one flag; returns where it went at once. */
  private Intent routeOf(String prefsName, String flag, boolean value) {
    // client_prefs is cleared on every call, so a client session from an earlier call isn't still
    // saved beside the fixer session under test.
    app.getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit().clear().commit();
    SharedPreferences prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    // Both role flags are removed first so only the flag under test is set; anything else in the
    // file, such as active_order_id, stays.
    prefs.edit().remove("is_admin").remove("is_dealer").putBoolean("is_logged_in", true).putBoolean(flag, value).commit();
    // create() alone is enough: the route is taken in onCreate, as the isFinishing check confirms.
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
    assertTrue(splash.isFinishing());
    // getNextStartedActivity also takes the intent off the recorded queue, so the next call sees
    // only its own start.
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void pickedLocationIsStoredForTheClientAndOpensHome() {
    LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
    // The picker opens the map for a result as soon as it is set up; the map is built from that
    // same intent so its result can be handed back.
    ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
    NativeMapActivity map = Robolectric.buildActivity(NativeMapActivity.class, open.intent).setup().get();
    WebView web = map.findViewById(R.id.webViewMap);
    // The map is a local HTML page loaded into the WebView.
    assertEquals("file:///android_asset/map_picker.html", shadowOf(web).getLastLoadedUrl());
    map.findViewById(R.id.btnConfirmLocation).performClick();
    // Confirming before the page has reported a point is refused with a toast.
    assertEquals("Please wait for map to load", ShadowToast.getTextOfLatestToast());

    // The page reports the point under its pin.
    ((NativeMapActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
        .onLocationSelected(33.7, 73.05, "F-8 Markaz, Islamabad");
    // The reported address reaches the TextView through the main looper, so it is idled first.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("F-8 Markaz, Islamabad", ((TextView) map.findViewById(R.id.tvAddress)).getText().toString());
    map.findViewById(R.id.btnConfirmLocation).performClick();
    // The map's result is passed to the picker by hand through its shadow.
    shadowOf(picker).receiveResult(open.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

    SharedPreferences prefs = app.getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
    assertEquals("F-8 Markaz, Islamabad", prefs.getString("client_address", null));
    // The area is the address text before its comma, so a two-part address keeps only its first
    // part.
    assertEquals("F-8 Markaz", prefs.getString("client_area", null));
    // Coordinates are stored as strings in Double's text form: 33.7 is saved as "33.7".
    assertEquals("33.7", prefs.getString("client_lat", null));
    assertEquals("73.05", prefs.getString("client_lng", null));
    assertTrue(prefs.getBoolean("location_set", false));
    assertEquals(ClientMainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
  }

  /** The host has no geocoding service: this one answers searches with the results a test sets. */
  @Implements(Geocoder.class)
  public static class SearchGeocoder {
    /**
     * Answers every search until a test replaces it; static so the test can set it from outside
     * the shadow instance.
     */
    static List<Address> results = Collections.emptyList();
    /**
     * The thread of the last lookup, kept so a test can check where the search ran.
     */
    static Thread caller;

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
      caller = Thread.currentThread();
      return results;
    }
  }

  @Test
  @Config(shadows = SearchGeocoder.class)
  public void mapSearchAndMyLocationMoveThePin() throws Exception {
    NativeMapActivity map = Robolectric.buildActivity(NativeMapActivity.class).setup().get();
    WebView web = map.findViewById(R.id.webViewMap);
    EditText search = map.findViewById(R.id.etSearchAddress);
    search.setText("Faisal Mosque");
    // The keyboard's search action starts the lookup; with an empty result list it ends in a
    // not-found toast.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Backend.idleUntil(() -> "Location not found".equals(ShadowToast.getTextOfLatestToast()));
    assertNotEquals(Looper.getMainLooper().getThread(), SearchGeocoder.caller); // the lookup keeps off the main thread
    Address mosque = new Address(Locale.getDefault());
    mosque.setLatitude(33.7295);
    mosque.setLongitude(73.0372);
    SearchGeocoder.results = Collections.singletonList(mosque);
    // With one address the map is moved by evaluating moveTo with its latitude and longitude in
    // Double's text form.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Backend.idleUntil(() -> "moveTo(33.7295, 73.0372);".equals(shadowOf(web).getLastEvaluatedJavascript()));

    // My location: with the permission, the last known fix moves the map there.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location here = new Location("gps");
    here.setLatitude(33.6938);
    here.setLongitude(73.0652);
    // The private location client is swapped by reflection for a proxy of the
    // FusedLocationProviderClient interface: getLastLocation answers with a finished Task holding
    // the location, and every other method returns null.
    Field client = NativeMapActivity.class.getDeclaredField("fusedLocationClient");
    client.setAccessible(true);
    client.set(map, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FusedLocationProviderClient.class},
        (proxy, method, args) -> method.getName().equals("getLastLocation") ? Tasks.forResult(here) : null));
    map.findViewById(R.id.btnMyLocation).performClick();
    // Listeners on the finished task run through the main looper, so it is idled before the move
    // is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("moveTo(33.6938, 73.0652);", shadowOf(web).getLastEvaluatedJavascript());
  }

  @Test
  public void pickerHandsTheChoiceBackToTheAddressesScreen() {
    // from_addresses makes the picker hand the choice back to its caller as its own result.
    Intent intent = new Intent(app, LocationPickerActivity.class).putExtra("from_addresses", true);
    LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, intent).setup().get();
    ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
    // The map's result uses lat and lng; the picker returns them as latitude and longitude and
    // keeps address as is.
    Intent picked = new Intent().putExtra("address", "G-9 Markaz, Islamabad").putExtra("lat", 33.69).putExtra("lng", 73.03);
    shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, picked);

    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    Intent back = shadowOf(picker).getResultIntent();
    assertEquals("G-9 Markaz, Islamabad", back.getStringExtra("address"));
    // A delta of 0: the doubles must come through unchanged.
    assertEquals(33.69, back.getDoubleExtra("latitude", 0), 0);
    assertEquals(73.03, back.getDoubleExtra("longitude", 0), 0);
    assertTrue(picker.isFinishing());
  }

  @Test
  public void dealerPanelLoadsTheBackendsDealerPage() throws Exception {
    // Signing in as the dealer saves the session the splash then routes on.
    Backend.signIn("dealer");
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
    Intent intent = shadowOf(splash).getNextStartedActivity();
    // The panel is built from the splash's own intent, so it loads whatever target_url the route
    // put in.
    AdminActivity panel = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
    String url = shadowOf((WebView) panel.findViewById(R.id.webViewAdmin)).getLastLoadedUrl();
    assertEquals(ApiClient.BASE_URL + "dealer.php", url);
  }
}
