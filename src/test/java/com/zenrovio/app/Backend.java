package com.zenrovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.api.ClientApiClient;
import com.zenrovio.app.models.client.ClientLoginResponse;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowPausedLooper;
import stubs.StubServer;
import stubs.Store;

/** Test helpers: the stand-in backend, started once in-process on a free port, and waiting for async work. */
public final class Backend {
  private static StubServer server;

  private Backend() {}

  /** The running stand-in, with the app's clients pointed at it. */
  public static synchronized StubServer server() throws Exception {
    if (server == null) server = StubServer.start(0);
    ApiClient.setBaseUrl(server.baseUrl());
    return server;
  }

  /**
   * Signs in through api/signin.php as a seeded role ("client", "vendor", "admin", "dealer") and stores
   * the session as LoginActivity does, for tests of the screens behind the sign-in.
   */
  public static ClientLoginResponse signIn(String role) throws Exception {
    server();
    String phone = role.equals("client") ? Store.CLIENT_PHONE : role.equals("vendor") ? Store.VENDOR_PHONE
        : role.equals("admin") ? Store.ADMIN_PHONE : Store.DEALER_PHONE;
    String password = role.equals("client") ? Store.CLIENT_PASSWORD : role.equals("vendor") ? Store.VENDOR_PASSWORD
        : role.equals("admin") ? Store.ADMIN_PASSWORD : Store.DEALER_PASSWORD;
    Context app = RuntimeEnvironment.getApplication();
    ClientLoginResponse res = ClientApiClient.getApi(app).clientLogin(phone, password).execute().body();
    if (role.equals("client")) {
      app.getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_logged_in", true)
          .putString("api_token", res.token).putString("client_name", res.user.name)
          .putString("client_phone", res.user.phone).commit();
    } else {
      app.getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_logged_in", true)
          .putBoolean("is_admin", role.equals("admin")).putBoolean("is_dealer", role.equals("dealer"))
          .putInt("vendor_id", res.user.id).putInt("user_id", res.user.id).putString("api_token", res.token)
          .putString("user_phone", res.user.phone).commit();
    }
    CookieManager.getInstance().setCookie(server.baseUrl(), "PHPSESSID=" + res.token);
    return res;
  }

  /** The text of the TextView with this id under root. */
  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Lays a view out at phone size (Robolectric lays out no list by itself after its data changes). */
  public static void layout(View v) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 1080, 4000);
  }

  /** Runs main-looper tasks for a while, so that replies and image loads already under way arrive. */
  public static void idleFor(long millis) {
    long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
    idleUntil(() -> System.nanoTime() > end);
  }

  /** Runs main-looper tasks until done: poll() parks the (PAUSED) main = test thread until a worker posts to it. */
  public static void idleUntil(BooleanSupplier done) {
    ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    while (!done.getAsBoolean()) {
      if (System.nanoTime() > end) throw new AssertionError("timed out");
      main.poll(100);
      main.idle();
    }
  }
}
