/*
 * Calls FCMService.onMessageReceived directly with built RemoteMessages, then reads back the
 * posted notifications by title from the shadow NotificationManager. The service is set up fresh
 * for each test with notification permission granted. New-order messages are only shown once
 * is_online is true in vendor_status_prefs. The tests also check the ORDER_COMPLETED broadcast
 * extras, the Accept and Reject actions, and that onNewToken saves the token locally and uploads
 * it for the signed-in vendor.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrovio.app.receivers.NotificationActionReceiver;
import com.zenrovio.app.services.FCMService;
import com.zenrovio.app.utils.NotificationHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

/** Push messages as Firebase hands them to FCMService, and the token upload. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private Application app;
  private FCMService fcm;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    fcm = Robolectric.setupService(FCMService.class);
  }

  /**
   * Builds a data-only message from alternating key and value arguments, so they must come in
   * pairs.
   */
  private static RemoteMessage data(String... kv) {
    RemoteMessage.Builder b = new RemoteMessage.Builder("123456@fcm.googleapis.com");
    for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
    return b.build();
  }

  /** Delivers the message and returns the title of every notification now posted. */
  private List<String> deliver(RemoteMessage m) {
    fcm.onMessageReceived(m);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // new time-based ids, sound debounce
    return titles();
  }

  /**
   * Reads every notification still posted, so titles from earlier deliveries in the same test stay
   * in the list.
   */
  private List<String> titles() {
    List<String> t = new ArrayList<>();
    for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      t.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
    return t;
  }

  /**
   * Returns the first posted notification with this title; otherwise it fails and lists the titles
   * that are present.
   */
  private Notification notification(String title) {
    for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) return n;
    }
    throw new AssertionError("no notification " + title + " in " + titles());
  }

  /**
   * Delivers one message of each kind and looks for its title among all posted notifications. The
   * first new_order is dropped while the vendor is offline, and a message without a type is shown
   * under its own title. The order_completed message also gives a text line with payout,
   * commission and points.
   */
  @Test
  public void eachMessageTypeIsShown() {
    assertTrue(deliver(data("type", "new_order", "service_name", "AC General Service", "order_id", "1")).isEmpty()); // offline
    app.getSharedPreferences("vendor_status_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_online", true).commit();
    assertTrue(deliver(data("type", "new_order", "service_name", "AC General Service", "order_id", "1"))
        .contains("🔧 AC General Service"));
    assertTrue(deliver(data("type", "order_completed", "booking_id", "7", "total_amount", "1000", "commission", "150",
        "vendor_payout", "850", "points", "5")).contains("✅ Order #7 Completed!"));
    assertTrue(deliver(data("type", "completion_rejected", "booking_id", "8")).contains("❌ Order #8 Rejected"));
    assertTrue(deliver(data("type", "announcement", "title", "Eid timings", "message", "Office closed")).contains("📢 Eid timings"));
    assertTrue(deliver(data("type", "account_approved")).contains("🎉 Congratulations! Account Approved"));
    assertTrue(deliver(data("type", "account", "title", "Account", "message", "Your account is suspended")).contains("⏸️ Account"));
    assertTrue(deliver(data("type", "status", "message", "You are verified")).contains("✅ Status Update"));
    assertTrue(deliver(data("title", "Hello", "message", "Plain message")).contains("Hello"));
    Bundle notificationOnly = new Bundle();
    notificationOnly.putString("gcm.n.e", "1"); // a notification payload, as Firebase marks it
    notificationOnly.putString("gcm.n.title", "From console");
    notificationOnly.putString("gcm.n.body", "Body");
    assertTrue(deliver(new RemoteMessage(notificationOnly)).contains("From console"));
    assertEquals("💰 Earning: Rs. 850 | Commission: Rs. 150 | Points: +5",
        notification("✅ Order #7 Completed!").extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    Intent done = null;
    // Keeps the last ORDER_COMPLETED broadcast; if none was sent, done stays null and the next
    // line fails.
    for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.zenrovio.ORDER_COMPLETED".equals(i.getAction())) done = i;
    assertEquals("7", done.getStringExtra("booking_id"));
    assertEquals("850", done.getStringExtra("vendor_payout"));
    assertEquals("5", done.getStringExtra("points"));
  }

  @Test
  public void newOrderNotificationCarriesAcceptAndReject() {
    app.getSharedPreferences("vendor_status_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_online", true).commit();
    // Type order with a booking_id is shown as a new order. The distance 2.345 appears rounded to
    // one decimal as 2.3 km.
    deliver(data("type", "order", "service_name", "Wiring Repair", "booking_id", "42", "address", "F-8/3", "distance", "2.345"));
    Notification n = notification("🔧 Wiring Repair");
    assertEquals("F-8/3 • 2.3 km away", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(2, n.actions.length);
    String[] actions = {"com.zenrovio.app.ACCEPT_ORDER", "com.zenrovio.app.REJECT_ORDER"};
    // Both actions are broadcasts to NotificationActionReceiver, Accept first, and each carries
    // the id as the string extra extra_order_id.
    for (int i = 0; i < 2; i++) {
      ShadowPendingIntent pi = shadowOf(n.actions[i].actionIntent);
      assertTrue(pi.isBroadcast());
      Intent sent = pi.getSavedIntent();
      assertEquals(NotificationActionReceiver.class.getName(), sent.getComponent().getClassName());
      assertEquals(actions[i], sent.getAction());
      assertEquals("42", sent.getStringExtra("extra_order_id"));
    }
  }

  /**
   * Turning the orders channel's sound off must not stop a new order from being posted.
   */
  @Test
  public void newOrderIsShownAfterTheUserSilencedTheOrdersChannel() {
    app.getSharedPreferences("vendor_status_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_online", true).commit();
    // The user turns the channel's sound off in the system settings; a channel recreated with its id keeps that.
    app.getSystemService(NotificationManager.class).getNotificationChannel(NotificationHelper.CHANNEL_ORDERS).setSound(null, null);
    assertTrue(deliver(data("type", "new_order", "service_name", "Geyser Repair", "order_id", "3")).contains("🔧 Geyser Repair"));
  }

  @Test
  public void newTokenIsSavedAndUploadedWithTheSession() throws Exception {
    int vendorId = Backend.signIn("vendor").user.id;
    fcm.onNewToken("token-abc");
    assertEquals("token-abc", app.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).getString("fcm_token", null));
    Map<String, Object> vendor = Backend.server().store.byId("users", vendorId);
    Backend.idleUntil(() -> "token-abc".equals(vendor.get("fcm_token")));
  }
}
