package stubs;

/** Stand-in backend paths for the admin console's support requests, live map, earnings, marketing, services, settings and the dealer screens. */
final class AdminMoreRoutes {
  private AdminMoreRoutes() {}

  static void register(StubServer s) {
  }
}
