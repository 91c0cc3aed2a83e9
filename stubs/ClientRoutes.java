package stubs;

/** Stand-in backend paths for the client's catalogue, bookings, profile, addresses, coupons, notifications and wallet. */
final class ClientRoutes {
  private ClientRoutes() {}

  static void register(StubServer s) {
  }
}
