package stubs;

/** Stand-in backend paths for the client's bookings, booking details, notifications, profile, addresses, coupons, referral and password. */
final class ClientRoutes {
  private ClientRoutes() {}

  static void register(StubServer s) {
  }
}
