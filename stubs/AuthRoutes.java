package stubs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in backend paths for sign-in, sign-up, sign-out, tokens, the app update check and the dealer page. */
public final class AuthRoutes {
  private AuthRoutes() {}

  static void register(StubServer s) {
    s.route("api/vendor/check_app_update.php", r -> {
      Map<String, Object> v = latest(s.store);
      return StubServer.ok("version_code", v.get("version_code"), "version_name", v.get("version_name"),
          "force_update", v.get("force_update"), "update_message", v.get("update_message"),
          "download_url", s.baseUrl() + "downloads/app.apk");
    });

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

    // JSON {name, phone, password, role} (DealerSignupActivity sends role "dealer"); a phone is registered once.
    s.route("api/signup.php", r -> {
      String name = r.get("name"), phone = r.get("phone"), password = r.get("password");
      if (blank(name) || blank(phone) || blank(password)) {
        throw new StubServer.Reply(400, StubServer.fail("Name, phone and password are required"));
      }
      if (s.store.find("users", "phone", phone) != null) {
        throw new StubServer.Reply(409, StubServer.fail("This phone number is already registered"));
      }
      String role = "dealer".equals(r.get("role")) ? "dealer" : "client";
      Map<String, Object> user = s.store.insert("users", "role", role, "name", name.trim(), "phone", phone,
          "password", password, "email", "", "wallet_balance", 0, "created_at", VendorRoutes.now());
      return StubServer.ok("message", "Account created", "user_id", user.get("id"));
    });

    s.route("api/update_fcm_token.php", r -> {
      Map<String, Object> user = s.store.requireCaller(r);
      if (blank(r.get("fcm_token"))) throw new StubServer.Reply(400, StubServer.fail("fcm_token is required"));
      user.put("fcm_token", r.get("fcm_token"));
      return StubServer.ok("message", "Token saved");
    });

    // Ends the caller's session: the Bearer token and the PHPSESSID cookie sent with the request stop working.
    s.route("api/app_logout.php", r -> {
      s.store.requireCaller(r);
      for (String token : new String[] {r.bearer(), r.cookie("PHPSESSID"), r.get("token")}) {
        if (token != null) s.store.sessions.remove(token);
      }
      return StubServer.ok("message", "Logged out");
    });

    // The dealer web panel (AdminActivity): the signed-in dealer and the bookings they placed, as plain HTML.
    s.route("dealer.php", r -> {
      Map<String, Object> user = s.store.caller(r);
      if (user == null || !"dealer".equals(user.get("role"))) {
        throw new StubServer.Reply(401, "<html><body><h2>Please sign in as a dealer.</h2></body></html>");
      }
      StringBuilder rows = new StringBuilder();
      for (Map<String, Object> b : s.store.where("bookings", "client_id", user.get("id"))) {
        rows.append("<tr><td>#").append(b.get("id")).append("</td><td>").append(esc(b.get("service_name")))
            .append("</td><td>").append(esc(b.getOrDefault("dealer_client_name", b.get("client_name")))).append("</td><td>").append(esc(b.get("status")))
            .append("</td><td>Rs. ").append(esc(b.get("price"))).append("</td></tr>");
      }
      return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Dealer Panel</title></head><body>"
          + "<h2>Dealer Panel</h2><p>" + esc(user.get("name")) + " &middot; " + esc(user.get("phone")) + "</p>"
          + "<table border=\"1\" cellpadding=\"4\"><tr><th>Order</th><th>Service</th><th>Customer</th><th>Status</th><th>Price</th></tr>"
          + (rows.length() == 0 ? "<tr><td colspan=\"5\">No bookings yet</td></tr>" : rows) + "</table></body></html>";
    });

    // The release the update check points at (ForceUpdateManager downloads it).
    s.route("downloads/app.apk", r -> "stand-in release " + latest(s.store).get("version_name"));
  }

  /** The newest release: the last row of app_versions. */
  static Map<String, Object> latest(Store st) {
    List<Map<String, Object>> versions = st.table("app_versions");
    return versions.get(versions.size() - 1);
  }

  static boolean blank(String v) {
    return v == null || v.trim().isEmpty();
  }

  static String esc(Object v) {
    return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
