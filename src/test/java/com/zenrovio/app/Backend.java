package com.zenrovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zenrovio.app.api.ApiClient;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowPausedLooper;
import stubs.StubServer;

/** Test helpers: the stand-in backend, started once in-process on a free port, and waiting for async work. */
public final class Backend {
  private static StubServer server;

  private Backend() {}

  /** The running stand-in, with the app's clients pointed at it. */
  public static synchronized StubServer server() throws Exception {
    if (server == null) server = StubServer.start(0);
    ApiClient.setBaseUrl(server.baseUrl());
    return server;
  }

  /** Runs main-looper tasks until done: poll() parks the (PAUSED) main = test thread until a worker posts to it. */
  public static void idleUntil(BooleanSupplier done) {
    ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    while (!done.getAsBoolean()) {
      if (System.nanoTime() > end) throw new AssertionError("timed out");
      main.poll(100);
      main.idle();
    }
  }
}
