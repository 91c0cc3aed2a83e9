package stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in backend paths for sign-in, sign-up, sign-out, tokens, the app update check and the dealer page. */
final class AuthRoutes {
  private AuthRoutes() {}

  /** The newest app version the stand-in offers; a test may raise it to force an update. */
  static volatile int latestVersionCode = 1;
  static volatile boolean forceUpdate = false;

  static void register(StubServer s) {
    s.route("api/vendor/check_app_update.php", r -> StubServer.ok("version_code", latestVersionCode,
        "version_name", "1." + latestVersionCode, "force_update", forceUpdate,
        "update_message", "A new version of the app is available. Please update to continue.",
        "download_url", s.baseUrl() + "downloads/app.apk"));

    // Form fields (ClientApi.clientLogin) or JSON (DealerSignupActivity); the session token also goes
    // out as the PHPSESSID cookie, the vendor's web session.
    s.route("api/signin.php", r -> {
      Map<String, Object> user = s.store.find("users", "phone", r.get("phone"));
      if (user == null || !String.valueOf(user.get("password")).equals(r.get("password"))) {
        throw new StubServer.Reply(401, StubServer.fail("Invalid phone number or password"));
      }
      String token = s.store.newSession(user);
      r.ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + token + "; Path=/");
      return StubServer.ok("token", token, "user", publicUser(user));
    });
  }

  /** The user as sign-in returns it: id, name, phone and the role flags. */
  static Map<String, Object> publicUser(Map<String, Object> user) {
    Map<String, Object> m = new LinkedHashMap<>();
    String role = String.valueOf(user.get("role"));
    m.put("id", user.get("id"));
    m.put("name", user.get("name"));
    m.put("phone", user.get("phone"));
    m.put("role", role);
    m.put("is_admin", role.equals("admin"));
    m.put("is_vendor", role.equals("vendor"));
    m.put("is_dealer", role.equals("dealer"));
    m.put("needs_email", false);
    return m;
  }
}
