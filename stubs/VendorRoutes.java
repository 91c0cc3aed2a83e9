package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend paths for the vendor's dashboard, orders, order execution and chat. Each path
 * acts for the vendor whose session comes with the call and changes the stored "bookings" rows:
 * vendor_id and status "assigned" on accept, vendor_status assigned → arrived → in_progress →
 * completed_pending_review as the work goes on, each step on the order's timeline. Photos go to "order_photos", rejections to
 * "order_rejections", chat to "chat_messages", daily rewards to "daily_rewards".
 */
final class VendorRoutes {
  private VendorRoutes() {}

  /** Reward per day of the 7-day streak. */
  static final int[] REWARDS = {10, 20, 30, 40, 50, 60, 100};
  static final int MIN_LABOUR = 500, FORGOT_FINE = 300;

  static void register(StubServer s) {
    Store st = s.store;

    s.route("api/vendor/get_dashboard_stats.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      String today = LocalDate.now().toString();
      long hits = st.where("bookings", "vendor_id", v.get("id")).stream()
          .filter(b -> String.valueOf(b.get("accepted_at")).startsWith(today)).count();
      return StubServer.ok("vendor_name", v.get("name"), "today_hits", hits,
          "verification_status", String.valueOf(v.getOrDefault("status", "pending")),
          "account_status", String.valueOf(v.getOrDefault("account_status", "active")),
          "is_online", Boolean.TRUE.equals(v.get("is_online")),
          "total_orders", String.valueOf(st.where("bookings", "vendor_id", v.get("id")).size()));
    });

    s.route("api/vendor/update_vendor_status.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      boolean online = "true".equals(r.get("is_online")) || "1".equals(r.get("is_online"));
      if (online && !approved(v)) throw new StubServer.Reply(403, StubServer.fail("Your account is not approved yet"));
      v.put("is_online", online);
      return StubServer.ok("message", online ? "You are online" : "You are offline", "is_online", online);
    });

    s.route("api/vendor/update_location.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      v.put("lat", Double.parseDouble(r.get("lat")));
      v.put("lng", Double.parseDouble(r.get("lng")));
      return StubServer.ok();
    });

    // Open bookings no vendor holds yet, newest first, minus the ones this vendor rejected.
    s.route("api/vendor/get_available_orders.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      List<Map<String, Object>> out = new ArrayList<>();
      if (approved(v)) for (Map<String, Object> b : st.table("bookings")) {
        if ("pending".equals(b.get("status")) && Store.same(b.get("vendor_id"), 0) && !rejected(st, b, v)) {
          out.add(0, order(st, b, v));
        }
      }
      return StubServer.ok("orders", out);
    });

    s.route("api/vendor/get_missed_orders.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> rej : st.where("order_rejections", "vendor_id", v.get("id"))) {
        Map<String, Object> b = st.byId("bookings", rej.get("booking_id"));
        if (b == null) continue;
        Map<String, Object> o = order(st, b, v);
        o.put("vendor_status", "rejected");
        o.put("created_at", rej.get("created_at"));
        out.add(0, o);
      }
      return StubServer.ok("orders", out);
    });

    s.route("api/vendor/accept_order.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      Map<String, Object> b = booking(st, r);
      if (!approved(v)) throw new StubServer.Reply(403, StubServer.fail("Your account is not approved yet"));
      if (!"pending".equals(b.get("status")) || !Store.same(b.get("vendor_id"), 0)) {
        throw new StubServer.Reply(409, StubServer.fail("This order was already taken"));
      }
      b.put("vendor_id", v.get("id"));
      b.put("status", "assigned");
      b.put("vendor_status", "assigned");
      b.put("accepted_at", now());
      AdminRoutes.event(b, "assigned");
      return StubServer.ok("order", order(st, b, v));
    });

    s.route("api/vendor/reject_order.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      Map<String, Object> b = booking(st, r);
      if (!rejected(st, b, v)) st.insert("order_rejections", "booking_id", b.get("id"), "vendor_id", v.get("id"), "created_at", now());
      return StubServer.ok("message", "Order rejected");
    });

    s.route("api/vendor/get_active_order.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      for (Map<String, Object> b : st.where("bookings", "vendor_id", v.get("id"))) {
        String vs = String.valueOf(b.get("vendor_status"));
        if (vs.equals("assigned") || vs.equals("arrived") || vs.equals("in_progress")) return StubServer.ok("order", order(st, b, v));
      }
      return StubServer.ok("order", null);
    });

    s.route("api/vendor/get_order_details.php", r -> StubServer.ok("order", order(st, own(st, r), st.requireCaller(r))));

    s.route("api/vendor/upload_initial_photos.php", r -> {
      Map<String, Object> b = own(st, r);
      if (!isImage(r.get("selfie_image")) || !isImage(r.get("tool_image"))) {
        throw new StubServer.Reply(400, StubServer.fail("Selfie and tools photos are required"));
      }
      photo(st, b, "selfie", "", r.get("selfie_image"));
      photo(st, b, "tool", "", r.get("tool_image"));
      b.put("selfie_uploaded", true);
      b.put("tools_uploaded", true);
      return StubServer.ok();
    });

    s.route("api/vendor/mark_arrived.php", r -> {
      Map<String, Object> b = own(st, r);
      step(b, "assigned", "arrived", "arrived_at");
      return StubServer.ok("message", "Marked as arrived");
    });

    s.route("api/vendor/add_inspection.php", r -> {
      Map<String, Object> b = own(st, r);
      String service = r.get("service_name");
      if (service == null || service.isEmpty() || !isImage(r.get("image"))) {
        throw new StubServer.Reply(400, StubServer.fail("service_name and image are required"));
      }
      photo(st, b, "inspection", service, r.get("image"));
      return StubServer.ok();
    });

    s.route("api/vendor/start_work.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      Map<String, Object> b = own(st, r);
      String type = r.get("start_type");
      if (!"normal".equals(type) && !"missing_exempt".equals(type) && !"missing_fined".equals(type)) {
        throw new StubServer.Reply(400, StubServer.fail("Unknown start_type"));
      }
      step(b, "arrived", "in_progress", "work_started_at");
      b.put("start_type", type);
      b.put("start_reason", r.get("reason"));
      if ("missing_fined".equals(type)) v.put("wallet_balance", num(v.get("wallet_balance")) - FORGOT_FINE);
      return StubServer.ok();
    });

    s.route("api/vendor/complete_work.php", r -> {
      Map<String, Object> b = own(st, r);
      int labour = r.getInt("labour_cost"), material = Math.max(0, r.getInt("material_cost"));
      if (labour < MIN_LABOUR) throw new StubServer.Reply(400, StubServer.fail("Minimum labour is Rs. " + MIN_LABOUR));
      step(b, "in_progress", "completed_pending_review", "work_completed_at");
      b.put("labour_cost", labour);
      b.put("material_cost", material);
      return StubServer.ok("message", "Submitted for admin approval");
    });

    s.route("api/vendor/daily_reward_status.php", r -> rewardStatus(st, st.requireCaller(r)));

    s.route("api/vendor/collect_daily_reward.php", r -> {
      Map<String, Object> v = st.requireCaller(r);
      Map<String, Object> status = rewardStatus(st, v);
      if (!Boolean.TRUE.equals(status.get("show"))) return StubServer.fail("Daily rewards are not available for your account");
      if (Boolean.TRUE.equals(status.get("already_collected_today"))) return StubServer.fail("Already collected today. Come back tomorrow!");
      int amount = (Integer) status.get("today_amount");
      st.insert("daily_rewards", "vendor_id", v.get("id"), "date", LocalDate.now().toString(), "amount", amount);
      v.put("wallet_balance", num(v.get("wallet_balance")) + amount);
      return StubServer.ok("reward_amount", amount);
    });

    // Chat of a booking, between its client and its vendor.
    s.route("api/vendor/get_chat_messages.php", r -> {
      Map<String, Object> u = st.requireCaller(r);
      Map<String, Object> b = chatBooking(st, r, u);
      int lastId = Math.max(0, r.getInt("last_id"));
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> m : st.where("chat_messages", "booking_id", b.get("id"))) {
        if ((Integer) m.get("id") <= lastId) continue;
        if (!Store.same(m.get("sender_id"), u.get("id"))) m.put("is_read", true);
        out.add(m);
      }
      return StubServer.ok("messages", out);
    });

    s.route("api/vendor/send_chat_message.php", r -> {
      Map<String, Object> u = st.requireCaller(r);
      Map<String, Object> b = chatBooking(st, r, u);
      String text = r.get("message") == null ? "" : r.get("message").trim();
      if (text.isEmpty()) throw new StubServer.Reply(400, StubServer.fail("Message is empty"));
      Map<String, Object> m = st.insert("chat_messages", "booking_id", b.get("id"), "sender_id", u.get("id"),
          "sender_type", u.get("role"), "sender_name", u.get("name"), "sender_image", "", "message", text,
          "message_type", "text", "status", "sent", "is_read", false, "created_at", now());
      return StubServer.ok("message_id", m.get("id"));
    });
  }

  static boolean approved(Map<String, Object> v) {
    return "approved".equals(String.valueOf(v.get("status")))
        && !"suspended".equals(v.get("account_status")) && !"banned".equals(v.get("account_status"));
  }

  static boolean rejected(Store st, Map<String, Object> b, Map<String, Object> v) {
    for (Map<String, Object> rej : st.where("order_rejections", "booking_id", b.get("id"))) {
      if (Store.same(rej.get("vendor_id"), v.get("id"))) return true;
    }
    return false;
  }

  /** The booking named by booking_id, or 404. */
  static Map<String, Object> booking(Store st, StubServer.Req r) {
    Object id = r.get("booking_id") != null ? r.getInt("booking_id") : r.getInt("id");
    Map<String, Object> b = st.byId("bookings", id);
    if (b == null) throw new StubServer.Reply(404, StubServer.fail("Order not found"));
    return b;
  }

  /** The booking named by booking_id (or id) that the calling vendor holds, or 404. */
  static Map<String, Object> own(Store st, StubServer.Req r) {
    Map<String, Object> v = st.requireCaller(r);
    Map<String, Object> b = booking(st, r);
    if (!Store.same(b.get("vendor_id"), v.get("id"))) throw new StubServer.Reply(404, StubServer.fail("Order not found"));
    return b;
  }

  static Map<String, Object> chatBooking(Store st, StubServer.Req r, Map<String, Object> u) {
    Map<String, Object> b = booking(st, r);
    if (!Store.same(b.get("vendor_id"), u.get("id")) && !Store.same(b.get("client_id"), u.get("id"))) {
      throw new StubServer.Reply(403, StubServer.fail("Not your booking"));
    }
    return b;
  }

  /** Moves vendor_status from one step to the next, or refuses with 409. */
  static void step(Map<String, Object> b, String from, String to, String timeField) {
    if (!from.equals(b.get("vendor_status"))) {
      throw new StubServer.Reply(409, StubServer.fail("Order is " + b.get("vendor_status") + ", not " + from));
    }
    b.put("vendor_status", to);
    b.put(timeField, now());
    AdminRoutes.event(b, to);
  }

  static boolean isImage(String dataUrl) {
    return dataUrl != null && dataUrl.startsWith("data:image/") && dataUrl.length() > 30;
  }

  /** Records an order photo and keeps its image (a data URL) under its path. */
  static void photo(Store st, Map<String, Object> b, String type, String service, String dataUrl) {
    int n = st.where("order_photos", "booking_id", b.get("id")).size() + 1;
    String path = "uploads/orders/" + b.get("id") + "_" + type + "_" + n + ".jpg";
    st.insert("order_photos", "booking_id", b.get("id"), "image_type", type, "service_name", service,
        "image_path", path, "created_at", now());
    st.upload(path, dataUrl);
  }

  /** The booking as the app's Order model reads it. */
  static Map<String, Object> order(Store st, Map<String, Object> b, Map<String, Object> v) {
    Map<String, Object> o = new LinkedHashMap<>();
    Map<String, Object> client = st.byId("users", b.get("client_id"));
    o.put("id", b.get("id"));
    o.put("booking_id", b.get("id"));
    o.put("user_id", b.get("client_id"));
    o.put("service_id", serviceId(b));
    o.put("service_name", b.get("service_name"));
    o.put("category_name", b.get("category"));
    o.put("client_name", b.get("client_name"));
    o.put("client_phone", b.get("client_phone"));
    o.put("client_image", client == null ? "" : String.valueOf(client.getOrDefault("image", "")));
    o.put("address", b.get("address"));
    o.put("latitude", num(b.get("lat")));
    o.put("longitude", num(b.get("lng")));
    o.put("total_amount", num(b.get("price")) + num(b.get("material_cost")));
    o.put("scheduled_date", b.get("booking_date"));
    o.put("scheduled_time", b.get("time_slot"));
    o.put("status", b.get("status"));
    o.put("booking_status", b.get("status"));
    o.put("vendor_status", String.valueOf(b.getOrDefault("vendor_status", "")));
    o.put("created_at", b.get("created_at"));
    o.put("labour_cost", num(b.get("labour_cost")));
    o.put("material_cost", num(b.get("material_cost")));
    o.put("selfie_uploaded", Boolean.TRUE.equals(b.get("selfie_uploaded")));
    o.put("tools_uploaded", Boolean.TRUE.equals(b.get("tools_uploaded")));
    o.put("distance", v.get("lat") == null ? 0 : km(num(v.get("lat")), num(v.get("lng")), num(b.get("lat")), num(b.get("lng"))));
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("id", serviceId(b));
    item.put("service_name", b.get("service_name"));
    item.put("price", num(b.get("price")));
    item.put("quantity", 1);
    item.put("is_ac", "ac-services".equals(b.get("category")));
    o.put("items", List.of(item));
    List<Map<String, Object>> inspections = new ArrayList<>();
    List<Map<String, Object>> photos = new ArrayList<>(st.where("order_photos", "booking_id", b.get("id")));
    for (Map<String, Object> p : photos) if ("inspection".equals(p.get("image_type"))) inspections.add(p);
    o.put("inspection_images", inspections);
    o.put("all_photos", photos);
    return o;
  }

  /** The booking's service as a stored service's id; 0 for one that has no row (the app's own catalogue, a free installation). */
  static Object serviceId(Map<String, Object> b) {
    return b.get("service_id") instanceof Integer ? b.get("service_id") : 0;
  }

  /** The vendor's 7-day reward streak: consecutive days collected, restarting after a missed day or a full week. */
  static Map<String, Object> rewardStatus(Store st, Map<String, Object> v) {
    LocalDate today = LocalDate.now();
    List<Map<String, Object>> rows = st.where("daily_rewards", "vendor_id", v.get("id"));
    boolean collectedToday = rows.stream().anyMatch(x -> today.toString().equals(x.get("date")));
    int streak = 0;
    for (LocalDate d = collectedToday ? today : today.minusDays(1); streak < REWARDS.length; d = d.minusDays(1)) {
      String day = d.toString();
      if (rows.stream().noneMatch(x -> day.equals(x.get("date")))) break;
      streak++;
    }
    if (!collectedToday && streak == REWARDS.length) streak = 0;
    int monthCollected = 0, monthDays = 0, total = 0;
    for (Map<String, Object> x : rows) {
      if (String.valueOf(x.get("date")).startsWith(today.toString().substring(0, 7))) {
        monthCollected += (Integer) x.get("amount");
        monthDays++;
      }
    }
    List<Map<String, Object>> days = new ArrayList<>();
    for (int i = 0; i < REWARDS.length; i++) {
      Map<String, Object> d = new LinkedHashMap<>();
      d.put("day", i + 1);
      d.put("amount", REWARDS[i]);
      d.put("status", i < streak ? "collected" : i == streak && !collectedToday ? "available" : "locked");
      days.add(d);
      total += REWARDS[i];
    }
    return StubServer.ok("show", approved(v), "already_collected_today", collectedToday,
        "today_amount", collectedToday ? 0 : REWARDS[Math.min(streak, REWARDS.length - 1)],
        "monthly_total", total, "month_collected", monthCollected, "days_collected_this_month", monthDays, "days", days);
  }

  static double num(Object o) {
    if (o == null) return 0;
    try { return Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
  }

  static double km(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
  }

  static String now() {
    return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
  }
}
