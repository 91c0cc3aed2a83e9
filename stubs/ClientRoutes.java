package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in backend paths for the client's bookings, booking details, notifications, profile, addresses, coupons, referral and password. */
final class ClientRoutes {
  private ClientRoutes() {}

  static void register(StubServer s) {
    Store st = s.store;
    st.insert("notifications", "user_id", 1, "type", "booking", "title", "Booking received",
        "body", "Your AC General Service booking is waiting for a fixer.", "is_read", false, "reference_id", 1,
        "created_at", "2026-12-17 10:01:00");
    st.insert("notifications", "user_id", 1, "type", "promo", "title", "Welcome to Zenrovio",
        "body", "Use WELCOME10 for 10% off your first booking.", "is_read", true, "reference_id", 0,
        "created_at", "2026-12-01 09:00:00");
    st.insert("addresses", "user_id", 1, "title", "Home", "address", "House 12, Street 4, F-8/3, Islamabad",
        "latitude", "33.7104", "longitude", "73.0365");
    // client_id 0: every client sees the coupon.
    int nextYear = java.time.LocalDate.now().getYear() + 1;
    st.insert("coupons", "client_id", 0, "code", "WELCOME10", "description", "10% off your first booking",
        "discount_type", "percentage", "discount_value", "10", "expiry_date", nextYear + "-01-31", "is_active", 1);
    st.insert("coupons", "client_id", 1, "code", "SARA200", "description", "Rs. 200 off for Sara",
        "discount_type", "fixed", "discount_value", "200", "expiry_date", nextYear + "-02-28", "is_active", 1);
    st.insert("referrals", "referrer_id", 1, "referred_user_name", "Bilal Ahmed", "reward_amount", 200, "date", "2026-12-05");

    // --- Bookings ---
    s.route("api/get_user_bookings.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> b : st.where("bookings", "client_id", me.get("id"))) out.add(booking(st, b));
      return StubServer.ok("bookings", out);
    });
    s.route("api/get_booking_details.php", r -> StubServer.ok("booking", booking(st, ownBooking(st, r, "id"))));
    s.route("api/cancel_booking.php", r -> {
      Map<String, Object> b = ownBooking(st, r, "booking_id");
      if (!cancellable(b)) return StubServer.fail("This booking can no longer be cancelled");
      b.put("status", "cancelled");
      return StubServer.ok("message", "Booking cancelled");
    });
    s.route("api/submit_review.php", r -> {
      Map<String, Object> b = ownBooking(st, r, "booking_id");
      int rating = r.getInt("rating");
      if (!"completed".equals(b.get("status"))) return StubServer.fail("Only completed bookings can be reviewed");
      if (st.find("reviews", "booking_id", b.get("id")) != null) return StubServer.fail("This booking is already reviewed");
      if (rating < 1 || rating > 5) return StubServer.fail("Please choose a rating from 1 to 5");
      st.insert("reviews", "booking_id", b.get("id"), "client_id", b.get("client_id"), "vendor_id", b.get("vendor_id"),
          "rating", rating, "review", r.params.getOrDefault("review", ""));
      return StubServer.ok("message", "Thank you for your review");
    });

    // --- Notifications ---
    s.route("api/get_notifications.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      List<Map<String, Object>> rows = st.where("notifications", "user_id", me.get("id"));
      int unread = 0;
      for (Map<String, Object> n : rows) if (!Boolean.TRUE.equals(n.get("is_read"))) unread++;
      return StubServer.ok("notifications", rows, "unread_count", unread);
    });
    s.route("api/mark_notification_read.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      Map<String, Object> n = st.byId("notifications", r.get("notification_id"));
      if (n == null || !Store.same(n.get("user_id"), me.get("id"))) return StubServer.fail("Notification not found");
      n.put("is_read", true);
      return StubServer.ok();
    });

    // --- Profile, wallet, referral, password ---
    s.route("api/get_app_profile.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      int total = 0, completed = 0, active = 0;
      for (Map<String, Object> b : st.where("bookings", "client_id", me.get("id"))) {
        total++;
        if ("completed".equals(b.get("status"))) completed++;
        else if (!"cancelled".equals(b.get("status"))) active++;
      }
      return StubServer.ok("full_name", me.get("name"), "phone", me.get("phone"), "email", me.getOrDefault("email", ""),
          "wallet_balance", me.getOrDefault("wallet_balance", 0), "referral_code", me.getOrDefault("referral_code", ""),
          "avatar", me.getOrDefault("avatar", ""), "address", me.getOrDefault("address", ""),
          "total_bookings", total, "completed_bookings", completed, "active_bookings", active);
    });
    s.route("api/client/get_referral_history.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      return StubServer.ok("history", st.where("referrals", "referrer_id", me.get("id")));
    });
    s.route("api/client/change_password.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      String next = r.params.getOrDefault("new_password", "");
      if (!String.valueOf(me.get("password")).equals(r.get("current_password"))) {
        return StubServer.fail("Current password is incorrect");
      }
      if (next.length() < 6) return StubServer.fail("New password must be at least 6 characters");
      me.put("password", next);
      return StubServer.ok("message", "Password updated");
    });

    // --- Saved addresses: GET lists, POST adds or deletes by "action" ---
    s.route("api/client/manage_addresses.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      if (r.method.equals("GET")) return StubServer.ok("addresses", st.where("addresses", "user_id", me.get("id")));
      if ("add".equals(r.get("action"))) {
        String address = r.params.getOrDefault("address", "").trim();
        if (address.isEmpty()) return StubServer.fail("Address is required");
        st.insert("addresses", "user_id", me.get("id"), "title", r.params.getOrDefault("title", "Saved Location"),
            "address", address, "latitude", r.get("latitude"), "longitude", r.get("longitude"));
        return StubServer.ok("message", "Address added");
      }
      if ("delete".equals(r.get("action"))) {
        Map<String, Object> a = st.byId("addresses", r.get("id"));
        if (a == null || !Store.same(a.get("user_id"), me.get("id"))) return StubServer.fail("Address not found");
        st.delete("addresses", a.get("id"));
        return StubServer.ok("message", "Address deleted");
      }
      return StubServer.fail("Unknown action");
    });

    // --- Coupons the client can use: every client's (client_id 0) and the caller's own, active and unexpired ---
    s.route("api/client/get_available_coupons.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> c : st.table("coupons")) {
        if (ShopRoutes.usable(c) && (Store.same(c.get("client_id"), 0) || Store.same(c.get("client_id"), me.get("id")))) out.add(c);
      }
      return StubServer.ok("coupons", out);
    });
  }

  /** The caller's booking whose id is in the given field, or a 404. */
  private static Map<String, Object> ownBooking(Store st, StubServer.Req r, String field) {
    Map<String, Object> me = st.requireCaller(r);
    Map<String, Object> b = st.byId("bookings", r.get(field));
    if (b == null || !Store.same(b.get("client_id"), me.get("id"))) {
      throw new StubServer.Reply(404, StubServer.fail("Booking not found"));
    }
    return b;
  }

  /** A booking can be cancelled until a fixer is on the way: pending or confirmed. */
  private static boolean cancellable(Map<String, Object> b) {
    return "pending".equals(b.get("status")) || "confirmed".equals(b.get("status"));
  }

  /** A booking as the client's list and details read it. */
  private static Map<String, Object> booking(Store st, Map<String, Object> b) {
    Map<String, Object> vendor = st.byId("users", b.get("vendor_id"));
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", b.get("id"));
    m.put("service_id", b.get("service_id"));
    m.put("service_name", b.get("service_name"));
    m.put("status", b.get("status"));
    m.put("booking_date", b.get("booking_date"));
    m.put("booking_time", b.get("time_slot"));
    m.put("address", b.get("address"));
    m.put("notes", b.get("notes"));
    m.put("total_amount", String.valueOf(b.getOrDefault("total_amount", b.get("price"))));
    m.put("vendor_name", vendor == null ? "" : vendor.get("name"));
    m.put("vendor_phone", vendor == null ? "" : vendor.get("phone"));
    m.put("created_at", b.get("created_at"));
    m.put("can_cancel", cancellable(b));
    return m;
  }
}
