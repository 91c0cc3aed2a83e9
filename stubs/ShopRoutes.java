package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.LocalServicesData;

/** Stand-in backend paths for the client's catalogue, coupons check and booking. */
final class ShopRoutes {
  private ShopRoutes() {}

  static void register(StubServer s) {
    // The free-installation offer of the AC brands: the app opens its brand sheet for this category.
    s.store.insert("categories", "name", "Authorized Installer Free", "slug", "authorized-installer-free");
    String nextYear = String.valueOf(LocalDate.now().getYear() + 1);
    s.store.insert("coupons", "code", "SAVE10", "description", "10% off any booking", "discount_type", "percentage",
        "discount_value", "10", "expiry_date", nextYear + "-12-31", "is_active", 1, "client_id", 0);
    s.store.insert("coupons", "code", "FLAT200", "description", "Rs 200 off", "discount_type", "fixed",
        "discount_value", "200", "expiry_date", nextYear + "-12-31", "is_active", 1, "client_id", 0);
    s.store.insert("coupons", "code", "OLD50", "description", "50% off (expired)", "discount_type", "percentage",
        "discount_value", "50", "expiry_date", "2020-01-31", "is_active", 1, "client_id", 0);

    // The active services with their categories.
    s.route("api/get_app_services.php", r -> {
      List<Map<String, Object>> services = new ArrayList<>();
      for (Map<String, Object> v : s.store.table("services")) {
        if (!Boolean.FALSE.equals(v.get("is_active"))) services.add(service(v));
      }
      List<Map<String, Object>> categories = new ArrayList<>();
      for (Map<String, Object> c : s.store.table("categories")) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        m.put("services_count", s.store.where("services", "category", c.get("slug")).size());
        categories.add(m);
      }
      return StubServer.ok("services", services, "categories", categories);
    });

    s.route("api/client/verify_promo.php", r -> {
      Map<String, Object> coupon = validCoupon(s, r.get("code"));
      if (coupon == null) return StubServer.fail("Invalid or expired coupon code");
      int total = Math.max(0, r.getInt("total"));
      double discount = discount(coupon, total);
      return StubServer.ok("discount", discount, "final_total", total - discount,
          "message", "Coupon applied! You save Rs " + Math.round(discount));
    });

    // BookingRequest as JSON: one booking row per service, for the caller (a dealer books for its customer).
    s.route("api/create_booking.php", r -> {
      Map<String, Object> user = s.store.requireCaller(r);
      Object items = r.json.get("services");
      String date = r.get("scheduled_date"), time = r.get("scheduled_time"), address = r.get("address");
      if (!(items instanceof List) || ((List<?>) items).isEmpty() || AuthRoutes.blank(date) || AuthRoutes.blank(time) || AuthRoutes.blank(address)) {
        return StubServer.fail("Services, date, time and address are required");
      }
      List<Object[]> lines = new ArrayList<>();
      int total = 0;
      for (Object o : (List<?>) items) {
        Map<?, ?> item = (Map<?, ?>) o;
        Map<String, Object> svc = service(s, StubServer.plain(item.get("id")));
        if (svc == null) return StubServer.fail("Service not found: " + StubServer.plain(item.get("id")));
        int qty = item.get("quantity") == null ? 1 : Math.max(1, ((Number) item.get("quantity")).intValue());
        int price = ((Number) svc.get("price")).intValue();
        lines.add(new Object[] {svc, qty, price});
        total += price * qty;
      }
      double discount = 0;
      String code = r.get("coupon_code");
      if (!AuthRoutes.blank(code)) {
        Map<String, Object> coupon = validCoupon(s, code);
        if (coupon == null) return StubServer.fail("Invalid or expired coupon code");
        discount = discount(coupon, total);
      }
      String dealerName = r.get("dealer_client_name"), dealerPhone = r.get("dealer_client_phone");
      String groupId = "GRP-" + System.currentTimeMillis();
      String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
      Map<String, Object> first = null;
      double discountLeft = discount;
      for (Object[] line : lines) {
        Map<String, Object> svc = (Map<String, Object>) line[0];
        // What this row is charged: its price times quantity, less what is left of the discount.
        int lineTotal = (int) line[2] * (int) line[1];
        double lineDiscount = Math.min(discountLeft, lineTotal);
        discountLeft -= lineDiscount;
        Map<String, Object> row = s.store.insert("bookings", "client_id", user.get("id"), "vendor_id", 0,
            "service_id", svc.get("id"), "service_name", svc.get("name"), "category", svc.get("category"),
            "price", line[2], "quantity", line[1], "total_amount", Math.round(lineTotal - lineDiscount), "status", "pending", "vendor_status", "", "booking_date", date,
            "time_slot", time, "address", address, "lat", num(r.get("latitude")), "lng", num(r.get("longitude")),
            "notes", r.get("notes") == null ? "" : r.get("notes"),
            "client_name", AuthRoutes.blank(dealerName) ? user.get("name") : dealerName,
            "client_phone", AuthRoutes.blank(dealerPhone) ? user.get("phone") : dealerPhone, "created_at", now,
            "order_group_id", groupId, "coupon_code", AuthRoutes.blank(code) ? "" : code, "discount", first == null ? discount : 0,
            "location_map_link", r.get("location_map_link") == null ? "" : r.get("location_map_link"));
        if (!AuthRoutes.blank(dealerName)) row.put("dealer_id", user.get("id"));
        if (first == null) first = row;
      }
      return StubServer.ok("booking_id", first.get("id"), "order_number", "ORD-" + first.get("id"),
          "order_group_id", groupId, "total_amount", total - discount, "message", "Booking placed successfully");
    });
  }

  /** A service row as ServicesResponse.ServiceItem reads it: id as text, title, description as a list. */
  private static Map<String, Object> service(Map<String, Object> v) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", String.valueOf(v.get("id")));
    m.put("title", v.get("name"));
    m.put("category", v.get("category"));
    m.put("price", ((Number) v.get("price")).intValue());
    m.put("old_price", v.get("old_price") == null ? 0 : ((Number) v.get("old_price")).intValue());
    m.put("duration", v.get("duration"));
    m.put("rating", String.valueOf(v.get("rating")));
    m.put("reviews", v.get("reviews"));
    m.put("image", v.get("image"));
    String desc = String.valueOf(v.get("description") == null ? "" : v.get("description"));
    m.put("description", desc.isEmpty() ? List.of() : Arrays.asList(desc.split("\\|")));
    m.put("warranty", v.get("warranty"));
    m.put("slug", v.get("category"));
    return m;
  }

  /**
   * A stored service, or one of the catalogue the app ships (LocalServicesData), which the backend
   * holds too and which the app books by its own ids, or an AC brand's free installation
   * ("auth_" + brand, from the authorized-installer sheet).
   */
  static Map<String, Object> service(StubServer s, String id) {
    Map<String, Object> svc = s.store.byId("services", id);
    if (svc != null) return svc;
    if (id.startsWith("auth_") && id.length() > 5) {
      String brand = Character.toUpperCase(id.charAt(5)) + id.substring(6);
      return AdminRoutes.map("id", id, "name", brand + " Free Installation", "category", "authorized-installer-free", "price", 0);
    }
    for (ServicesResponse.ServiceItem item : LocalServicesData.getLocalServices()) {
      if (id.equals(item.id)) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", item.id);
        m.put("name", item.name);
        m.put("category", item.category);
        m.put("price", item.price);
        return m;
      }
    }
    return null;
  }

  /** The active, unexpired coupon with this code (any case), or null. */
  static Map<String, Object> validCoupon(StubServer s, String code) {
    if (AuthRoutes.blank(code)) return null;
    for (Map<String, Object> c : s.store.table("coupons")) {
      if (String.valueOf(c.get("code")).equalsIgnoreCase(code.trim())) return usable(c) ? c : null;
    }
    return null;
  }

  /** Whether a coupon is active and not expired. */
  static boolean usable(Map<String, Object> c) {
    return Store.same(c.get("is_active"), 1) && String.valueOf(c.get("expiry_date")).compareTo(LocalDate.now().toString()) >= 0;
  }

  private static double discount(Map<String, Object> coupon, int total) {
    double value = Double.parseDouble(String.valueOf(coupon.get("discount_value")));
    double d = "percentage".equals(coupon.get("discount_type")) ? Math.round(total * value / 100.0) : value;
    return Math.min(d, total);
  }

  private static double num(String v) {
    try { return v == null ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
  }
}
