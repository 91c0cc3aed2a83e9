package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in backend paths for the admin console's support requests, live map, earnings, marketing, services, settings and the dealer screens. */
final class AdminMoreRoutes {
  private AdminMoreRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;
    st.insert("support_requests", "user_id", 1, "user_name", "Sara Khan", "user_phone", Store.CLIENT_PHONE,
        "request_type", "booking", "message", "My AC technician did not arrive on time.", "status", "pending",
        "created_at", "2026-12-16 18:20:00");
    st.insert("support_requests", "user_id", 2, "user_name", "Ali Raza", "user_phone", Store.VENDOR_PHONE,
        "request_type", "payment", "message", "Wallet top-up not reflected yet.", "status", "pending",
        "created_at", "2026-12-17 09:05:00");
    st.insert("banners", "title", "Winter AC Tune-up", "subtitle", "20% off all AC services",
        "image_path", "uploads/banners/winter_ac.jpg", "is_active", 1);
    st.insert("banners", "title", "Refer and Earn", "subtitle", "Rs 200 for every friend",
        "image_path", "uploads/banners/refer.jpg", "is_active", 0);
    st.insert("coupons", "client_id", 0, "code", "FLAT150", "description", "Rs 150 off", "discount_type", "fixed",
        "discount_value", "150", "expiry_date", "2027-06-30", "is_active", 0);
    st.insert("configs", "name", "commission_rate", "value", "15", "updated_at", "2026-12-01 00:00:00", "updated_by", 3);
    st.insert("configs", "name", "tax_rate", "value", "0", "updated_at", "2026-12-01 00:00:00", "updated_by", 3);

    s.route("api/admin/get_support_requests.php", r -> {
      AdminRoutes.admin(st, r);
      List<Map<String, Object>> rows = new ArrayList<>(st.table("support_requests"));
      rows.sort((a, b) -> String.valueOf(b.get("created_at")).compareTo(String.valueOf(a.get("created_at"))));
      return StubServer.ok("requests", rows);
    });

    // Income: the price of every completed booking; each vendor's share of it as its commission.
    s.route("api/admin/get_income_stats.php", r -> {
      AdminRoutes.admin(st, r);
      double total = 0;
      Map<Object, Map<String, Object>> byVendor = new LinkedHashMap<>();
      for (Map<String, Object> b : st.where("bookings", "status", "completed")) {
        double price = num(b.get("price"));
        total += price;
        Map<String, Object> user = st.byId("users", b.get("vendor_id"));
        Map<String, Object> c = byVendor.computeIfAbsent(b.get("vendor_id"), k -> AdminRoutes.map("assigned_vendor_id", k,
            "vendor_name", user == null ? "" : user.get("name"), "profile_pic", "", "completed_orders", 0, "commission_generated", 0.0));
        c.put("completed_orders", (Integer) c.get("completed_orders") + 1);
        c.put("commission_generated", (Double) c.get("commission_generated") + price * commission(st) / 100);
      }
      return StubServer.ok("total_income", total, "top_contributors", new ArrayList<>(byVendor.values()));
    });

    s.route("api/admin/manage_banners.php", r -> {
      AdminRoutes.admin(st, r);
      if (r.method.equals("GET")) return StubServer.ok("banners", st.table("banners"));
      if (!"delete".equals(r.get("action"))) return StubServer.fail("Unknown action");
      return st.delete("banners", r.get("id")) ? StubServer.ok("message", "Banner deleted") : StubServer.fail("Banner not found");
    });

    s.route("api/admin/manage_coupons.php", r -> {
      AdminRoutes.admin(st, r);
      if (r.method.equals("GET")) return StubServer.ok("coupons", st.table("coupons"));
      Map<String, Object> coupon = st.byId("coupons", r.get("id"));
      if (coupon == null) return StubServer.fail("Coupon not found");
      if ("toggle".equals(r.get("action"))) {
        coupon.put("is_active", Store.same(coupon.get("is_active"), 1) ? 0 : 1);
        return StubServer.ok("is_active", coupon.get("is_active"));
      }
      if ("delete".equals(r.get("action"))) {
        st.delete("coupons", coupon.get("id"));
        return StubServer.ok("message", "Coupon deleted");
      }
      return StubServer.fail("Unknown action");
    });

    s.route("api/admin/get_services_list.php", r -> {
      AdminRoutes.admin(st, r);
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> v : st.table("services")) {
        out.add(AdminRoutes.map("id", v.get("id"), "name", v.get("name"), "category", v.get("category"), "price", String.valueOf(v.get("price"))));
      }
      return StubServer.ok("services", out);
    });

    s.route("api/admin/manage_services.php", r -> {
      AdminRoutes.admin(st, r);
      if (!"update_price".equals(r.get("action")) || !"price".equals(r.get("field"))) return StubServer.fail("Unknown action");
      Map<String, Object> service = st.byId("services", r.get("service_id"));
      if (service == null) return StubServer.fail("Service not found");
      if (!String.valueOf(r.get("value")).trim().matches("\\d+(\\.\\d+)?")) return StubServer.fail("Invalid price");
      service.put("price", r.getInt("value"));
      return StubServer.ok("message", "Price updated");
    });

    // The app sends only action=update: the stored settings are stamped with who saved them and when.
    s.route("api/admin/manage_settings.php", r -> {
      Map<String, Object> admin = AdminRoutes.admin(st, r);
      if (!"update".equals(r.get("action"))) return StubServer.fail("Unknown action");
      for (Map<String, Object> c : st.table("configs")) {
        c.put("updated_at", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        c.put("updated_by", admin.get("id"));
      }
      return StubServer.ok("message", "Settings saved", "settings", st.table("configs"));
    });

    // The live map page, plainly: vendors and orders with their positions, plotted on a bare grid.
    s.route("admin_live_map.php", r -> {
      Map<String, Object> user = st.caller(r);
      if (user == null || !"admin".equals(user.get("role")) || !Store.same(user.get("id"), r.get("admin_id"))) {
        throw new StubServer.Reply(401, "<html><body><p>Unauthorized</p></body></html>");
      }
      StringBuilder rows = new StringBuilder(), dots = new StringBuilder();
      for (Map<String, Object> v : st.where("users", "role", "vendor")) {
        Object lat = v.get("lat"), lng = v.get("lng");
        rows.append(row("Vendor", v.get("name"), Boolean.TRUE.equals(v.get("is_online")) ? "online" : "offline", lat, lng));
        dots.append(dot(lat, lng, "#2563EB"));
      }
      for (Map<String, Object> b : st.table("bookings")) {
        if ("completed".equals(b.get("status")) || "cancelled".equals(b.get("status"))) continue;
        rows.append(row("Order #" + b.get("id"), b.get("client_name") + ", " + b.get("address"), b.get("status"), b.get("lat"), b.get("lng")));
        dots.append(dot(b.get("lat"), b.get("lng"), "#DC2626"));
      }
      return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Live Map</title></head><body><h1>Live Map</h1><svg width=\"320\" height=\"320\" viewBox=\"0 0 320 320\" style=\"background:#F3F4F6\">"
          + dots + "</svg><table><tr><th>Who</th><th>Details</th><th>Status</th><th>Position</th></tr>" + rows
          + "</table></body></html>";
    });
  }

  static double commission(Store st) {
    Map<String, Object> c = st.find("configs", "name", "commission_rate");
    return c == null ? 0 : num(c.get("value"));
  }

  static double num(Object v) {
    try { return Double.parseDouble(String.valueOf(v)); } catch (NumberFormatException e) { return 0; }
  }

  static String row(String who, Object details, Object status, Object lat, Object lng) {
    String pos = lat == null || lng == null ? "no position yet" : lat + ", " + lng;
    return "<tr><td>" + esc(who) + "</td><td>" + esc(details) + "</td><td>" + esc(status) + "</td><td>" + pos + "</td></tr>";
  }

  /** A dot on a 320 px square over Pakistan's rough bounds (lat 24..37, lng 61..77). */
  static String dot(Object lat, Object lng, String colour) {
    if (lat == null || lng == null) return "";
    double x = (num(lng) - 61) / 16 * 320, y = (37 - num(lat)) / 13 * 320;
    return String.format(java.util.Locale.US, "<circle cx=\"%.0f\" cy=\"%.0f\" r=\"6\" fill=\"%s\"/>", x, y, colour);
  }

  static String esc(Object v) {
    return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
