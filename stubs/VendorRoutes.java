package stubs;

/** Stand-in backend paths for the vendor's dashboard, orders, order execution and chat. */
final class VendorRoutes {
  private VendorRoutes() {}

  static void register(StubServer s) {
  }
}
