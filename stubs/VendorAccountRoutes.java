package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Stand-in backend paths for the vendor's leaderboard, offers, announcements, profile, documents, wallet, verification and push token. */
final class VendorAccountRoutes {
  private VendorAccountRoutes() {}

  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  /** Announcements this young are "new". */
  static final int NEW_DAYS = 3;

  static void register(StubServer s) {
    Store st = s.store;
    // Offers: vendor_id 0 is for every vendor.
    st.insert("offers", "vendor_id", 0, "title", "Winter AC Bonus", "description", "Extra payout on every AC service job",
        "discount_percentage", 10, "image", "", "is_active", true);
    st.insert("offers", "vendor_id", 0, "title", "Weekend Rush", "description", "Lower commission on Saturday and Sunday jobs",
        "discount_percentage", 15, "image", "", "is_active", false);
    LocalDateTime now = LocalDateTime.now();
    st.insert("announcements", "title", "New AC season rates", "body", "AC service rates are updated for the winter season.",
        "category", "Pricing", "emoji", "❄️", "created_at", now.minusDays(1).format(TIME));
    st.insert("announcements", "title", "Safety reminder", "body", "Always carry your tools kit and wear your badge on site.",
        "category", "Safety", "emoji", "🦺", "created_at", now.minusDays(20).format(TIME));
    // The seeded vendor's documents and verification (paths relative to the backend).
    st.insert("vendor_profiles", "vendor_id", 2, "joined_at", "2026-06-01", "cnic_number", "",
        "cnic_issue_date", "2019-03-15", "police_verification_status", "pending",
        "police_verification_image", "uploads/police/2_police.jpg", "nic_front_image", "uploads/verification/2_nic_front.jpg",
        "nic_back_image", "uploads/verification/2_nic_back.jpg", "utility_bill_image", "", "selfie_image",
        "uploads/verification/2_selfie.jpg");

    s.route("api/vendor/get_top_vendors.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      List<Map<String, Object>> ranked = ranking(st);
      Map<String, Object> mine = null;
      for (Map<String, Object> v : ranked) if (Store.same(v.get("id"), me.get("id"))) mine = v;
      LocalDate today = LocalDate.now();
      return StubServer.ok("month", today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + today.getYear(),
          "top_vendors", ranked.subList(0, Math.min(10, ranked.size())), "my_stats", mine,
          "my_rank", mine == null ? null : mine.get("rank"));
    });

    s.route("api/vendor/get_my_offers.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      List<Map<String, Object>> offers = new ArrayList<>();
      for (Map<String, Object> o : st.table("offers")) {
        if (Store.same(o.get("vendor_id"), 0) || Store.same(o.get("vendor_id"), me.get("id"))) offers.add(o);
      }
      return StubServer.ok("offers", offers);
    });

    s.route("api/vendor/get_announcements.php", r -> {
      st.requireCaller(r);
      List<Map<String, Object>> list = new ArrayList<>();
      LocalDateTime since = LocalDateTime.now().minusDays(NEW_DAYS);
      for (Map<String, Object> a : st.table("announcements")) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("is_new", String.valueOf(a.get("created_at")).compareTo(since.format(TIME)) > 0);
        list.add(m);
      }
      list.sort((a, b) -> String.valueOf(b.get("created_at")).compareTo(String.valueOf(a.get("created_at"))));
      return StubServer.ok("announcements", list, "count", list.size());
    });

    s.route("api/vendor/get_vendor_profile.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      Map<String, Object> p = profile(st, me);
      int id = (Integer) me.get("id");
      Map<String, Object> ranked = null;
      for (Map<String, Object> v : ranking(st)) if (Store.same(v.get("id"), id)) ranked = v;
      List<Map<String, Object>> assigned = st.where("bookings", "vendor_id", id);
      int completed = 0;
      for (Map<String, Object> b : assigned) if ("completed".equals(b.get("status"))) completed++;
      int reviews = st.where("reviews", "vendor_id", id).size();
      long days = ChronoUnit.DAYS.between(LocalDate.parse((String) p.get("joined_at")), LocalDate.now());
      Map<String, Object> v = new LinkedHashMap<>();
      v.put("id", id);
      v.put("full_name", me.get("name"));
      v.put("phone", me.get("phone"));
      v.put("email", me.get("email"));
      v.put("verification_status", me.get("status"));
      v.put("vendor_status", me.get("status"));
      v.put("working_city", me.get("city"));
      v.put("profile_pic", me.getOrDefault("profile_pic", ""));
      v.put("completion_rate", assigned.isEmpty() ? 100 : completed * 100 / assigned.size());
      v.put("total_orders", completed);
      v.put("review_count", reviews);
      v.put("avg_rating", me.getOrDefault("rating", 0));
      v.put("security_balance", me.getOrDefault("wallet_balance", 0));
      v.put("activity_points", completed * 10);
      v.put("days_active", days);
      v.put("rank", ranked == null ? 0 : ranked.get("rank"));
      v.put("cnic_number", "".equals(p.get("cnic_number")) ? me.getOrDefault("cnic", "") : p.get("cnic_number"));
      v.put("cnic_issue_date", p.get("cnic_issue_date"));
      v.put("police_verification_status", p.get("police_verification_status"));
      v.put("police_verification_image", p.get("police_verification_image"));
      Map<String, Object> docs = new LinkedHashMap<>();
      for (String k : new String[] {"nic_front_image", "nic_back_image", "utility_bill_image", "selfie_image"}) {
        v.put(k, p.get(k));
        docs.put(k, p.get(k));
      }
      return StubServer.ok("vendor", v, "documents", docs);
    });

    s.route("api/submit_wallet_topup.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      if (r.getInt("user_id") != (Integer) me.get("id")) return StubServer.fail("Invalid user");
      int amount = r.getInt("amount");
      String tid = r.get("tid") == null ? "" : r.get("tid").trim();
      if (amount < 100) return StubServer.fail("Minimum top-up is Rs. 100");
      if (tid.isEmpty()) return StubServer.fail("TID is required");
      if (st.find("wallet_topups", "tid", tid) != null) return StubServer.fail("This TID has already been submitted");
      st.insert("wallet_topups", "user_id", me.get("id"), "name", me.get("name"), "phone", me.get("phone"),
          "amount", amount, "tid", tid, "status", "pending", "created_at", LocalDateTime.now().format(TIME));
      return StubServer.ok("message", "Top-up request submitted");
    });

    // Images come as data URLs; they are kept under uploads/verification/ and the paths recorded.
    s.route("api/vendor/submit_verification.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      String cnic = r.get("cnic_number");
      String[] kinds = {"nic_front_image", "nic_back_image", "selfie_image"};
      boolean missing = cnic == null || cnic.trim().isEmpty();
      for (String k : kinds) missing |= r.get(k) == null || r.get(k).isEmpty();
      if (missing) return StubServer.fail("CNIC number, CNIC front, CNIC back and selfie are required");
      Map<String, Object> p = profile(st, me);
      for (String k : kinds) {
        String data = r.get(k);
        try {
          if (Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1)).length == 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
          return StubServer.fail("Invalid image: " + k);
        }
        String path = "uploads/verification/" + me.get("id") + "_" + k.replace("_image", "") + ".jpg";
        st.upload(path, data);
        p.put(k, path);
      }
      p.put("cnic_number", cnic.trim());
      me.put("status", "pending");
      p.put("submitted_at", LocalDateTime.now().format(TIME));
      // The admin console reviews pending rows of "verifications" (AdminRoutes).
      st.table("verifications").removeIf(v -> Store.same(v.get("vendor_id"), me.get("id")) && "pending".equals(v.get("status")));
      st.insert("verifications", "vendor_id", me.get("id"), "document_type", "cnic", "cnic_number", cnic.trim(),
          "status", "pending", "uploaded_at", p.get("submitted_at"), "nic_front_image", p.get("nic_front_image"),
          "nic_back_image", p.get("nic_back_image"), "selfie_image", p.get("selfie_image"));
      return StubServer.ok("message", "Verification submitted");
    });

    s.route("api/vendor/save_fcm_token.php", r -> {
      Map<String, Object> me = st.requireCaller(r);
      String token = r.get("fcm_token");
      if (token == null || token.isEmpty()) return StubServer.fail("fcm_token is required");
      me.put("fcm_token", token);
      me.put("platform", r.get("platform"));
      return StubServer.ok("message", "Token saved");
    });
  }

  /** The vendor's documents and verification row, created empty on first use. */
  static Map<String, Object> profile(Store st, Map<String, Object> vendor) {
    Map<String, Object> p = st.find("vendor_profiles", "vendor_id", vendor.get("id"));
    if (p == null) {
      p = st.insert("vendor_profiles", "vendor_id", vendor.get("id"), "joined_at", LocalDate.now().toString(),
          "cnic_number", "", "cnic_issue_date", "", "police_verification_status", "not_submitted",
          "police_verification_image", "", "nic_front_image", "", "nic_back_image", "", "utility_bill_image", "", "selfie_image", "");
    }
    return p;
  }

  /**
   * Every vendor ranked by this month's earnings from completed bookings (then all-time earnings), in
   * the LeaderboardUser shape.
   */
  static List<Map<String, Object>> ranking(Store st) {
    String month = LocalDate.now().toString().substring(0, 7);
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> u : st.where("users", "role", "vendor")) {
      int orders = 0, monthOrders = 0;
      double earnings = 0, monthEarnings = 0;
      for (Map<String, Object> b : st.where("bookings", "vendor_id", u.get("id"))) {
        if (!"completed".equals(b.get("status"))) continue;
        double price = ((Number) b.get("price")).doubleValue();
        orders++;
        earnings += price;
        if (String.valueOf(b.get("booking_date")).startsWith(month)) {
          monthOrders++;
          monthEarnings += price;
        }
      }
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("id", u.get("id"));
      m.put("full_name", u.get("name"));
      m.put("rating", u.getOrDefault("rating", 0));
      m.put("total_orders", orders);
      m.put("month_orders", monthOrders);
      m.put("earnings", earnings);
      m.put("month_earnings", monthEarnings);
      m.put("profile_image", u.getOrDefault("profile_pic", ""));
      out.add(m);
    }
    out.sort((a, b) -> {
      int c = Double.compare((Double) b.get("month_earnings"), (Double) a.get("month_earnings"));
      return c != 0 ? c : Double.compare((Double) b.get("earnings"), (Double) a.get("earnings"));
    });
    for (int i = 0; i < out.size(); i++) out.get(i).put("rank", i + 1);
    return out;
  }
}
