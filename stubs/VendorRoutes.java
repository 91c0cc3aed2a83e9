package stubs;

/** Stand-in backend paths for the vendor's dashboard, orders, chat, lists, profile, documents, wallet and push token. */
final class VendorRoutes {
  private VendorRoutes() {}

  static void register(StubServer s) {
  }
}
