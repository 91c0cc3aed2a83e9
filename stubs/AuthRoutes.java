package stubs;

/** Stand-in backend paths for sign-in, sign-up, sign-out, tokens, the app update check and the dealer page. */
final class AuthRoutes {
  private AuthRoutes() {}

  /** The newest app version the stand-in offers; a test may raise it to force an update. */
  static volatile int latestVersionCode = 1;
  static volatile boolean forceUpdate = false;

  static void register(StubServer s) {
    s.route("api/vendor/check_app_update.php", r -> StubServer.ok("version_code", latestVersionCode,
        "version_name", "1." + latestVersionCode, "force_update", forceUpdate,
        "update_message", "A new version of the app is available. Please update to continue.",
        "download_url", s.baseUrl() + "downloads/app.apk"));
  }
}
