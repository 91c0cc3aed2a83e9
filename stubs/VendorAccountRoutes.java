package stubs;

/** Stand-in backend paths for the vendor's leaderboard, offers, announcements, profile, documents, wallet, verification and push token. */
final class VendorAccountRoutes {
  private VendorAccountRoutes() {}

  static void register(StubServer s) {
  }
}
