package stubs;

/** Stand-in backend paths for the client's catalogue, coupons check and booking. */
final class ShopRoutes {
  private ShopRoutes() {}

  static void register(StubServer s) {
  }
}
