/*
 * Receives Firebase push messages for vendors and turns them into local notifications, an in-app
 * broadcast and a token upload. onMessageReceived holds a partial wake lock while handleMessage
 * picks a handler from the data payload's type value, and it falls back to the notification
 * payload only when there is no data. Order messages are dropped unless the shared preference
 * is_online is true. The other paths call either a NotificationHelper show method or
 * sendGeneralNotification, which posts nothing without notification permission. onNewToken stores
 * the token in preferences and posts it to the server on a background thread using the WebView's
 * session cookies.
 */
package com.zenrovio.app.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrovio.app.MainActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.utils.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * FCMService — Firebase Cloud Messaging Service
 * Handles incoming FCM messages (new orders, status updates, etc.)
 */
public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onCreate() {
        // super.onCreate runs first; channel creation then happens once per service instance,
        // before any handler posts to NotificationHelper.CHANNEL_GENERAL.
        super.onCreate();
        // Create notification channels up front
        NotificationHelper.createChannels(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Keep the CPU awake until the message has been handled
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Stays null if the PowerManager lookup fails; the message is still handled, only without
        // a wake lock.
        PowerManager.WakeLock wakeLock = null;
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FixerPartners::FCMMessage");
            // The timeout lets the lock release by itself if handling hangs, so it is never held
            // longer than 60 seconds.
            wakeLock.acquire(60 * 1000L); // max 60 seconds timeout
        }

        try {
            handleMessage(remoteMessage);
        } finally {
            // The timed hold may already have run out, so isHeld is checked first, and any release
            // exception is swallowed so it cannot escape the finally block.
            if (wakeLock != null && wakeLock.isHeld()) {
                try { wakeLock.release(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Called when Firebase drops pending messages. Some of those messages may
     * have been order notifications, so the vendor is prompted to check their orders.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // The alert goes through sendGeneralNotification, so it is silently skipped when
        // notification permission is missing.
        Log.w(TAG, "FCM messages were deleted — some orders may have been missed");

        // Show a notification to alert the vendor that they need to check orders
        sendGeneralNotification(
                "\u26A0\uFE0F Missed Notifications",
                "Some notifications may have been missed. Open the app to check for new orders."
        );
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains data payload
        if (remoteMessage.getData().size() > 0) {
            // A non-empty data map takes priority: the return after dispatch means a notification
            // payload sent with it is ignored.
            Map<String, String> data = remoteMessage.getData();
            // A missing type is null, which no equals check matches, so the message falls to the
            // generic branch.
            String type = data.get("type");

            if ("order".equals(type) || "new_order".equals(type)) {
                handleOrderNotification(data);
            } else if ("order_completed".equals(type)) {
                handleOrderCompletedNotification(data);
            } else if ("completion_rejected".equals(type)) {
                handleCompletionRejectedNotification(data);
            } else if ("announcement".equals(type)) {
                String title = data.get("title");
                String message = data.get("message");
                NotificationHelper.showAnnouncementNotification(this, title, message);
            } else if ("account_approved".equals(type)) {
                NotificationHelper.showAccountApprovedNotification(this);
            } else if ("account".equals(type)) {
                String title = data.get("title");
                String message = data.get("message");
                NotificationHelper.showAccountNotification(this, title, message);
            } else if ("status".equals(type)) {
                String message = data.get("message");
                NotificationHelper.showAccountNotification(this, "Status Update", message);
            } else {
                // Generic notification
                String title = data.get("title");
                String message = data.get("message");
                // Nothing is posted if both title and message are missing; one is enough, with
                // "Notification" or an empty body filling the gap.
                if (title != null || message != null) {
                    sendGeneralNotification(title != null ? title : "Notification", message != null ? message : "");
                }
            }
            return;
        }

        // Check if message contains notification payload
        if (remoteMessage.getNotification() != null) {
            // Reached only for messages with no data entries, using the same defaults as the
            // generic data branch.
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            sendGeneralNotification(title != null ? title : "Notification", body != null ? body : "");
        }
    }

    private void handleOrderNotification(Map<String, String> data) {
        // Only notify if vendor is online
        boolean isOnline = getSharedPreferences("vendor_status_prefs", MODE_PRIVATE).getBoolean("is_online", false);

        // A vendor whose is_online flag was never written reads the default false, so order alerts
        // stay silent until it is set to true.
        if (!isOnline) {
            Log.d(TAG, "Vendor is offline — suppressing order notification");
            return;
        }

        String serviceName = data.get("service_name");
        String address = data.get("address");
        String orderId = data.get("order_id");
        // Falls back to booking_id when order_id is missing or empty; if both are missing, the
        // notification gets "0".
        if (orderId == null || orderId.isEmpty()) {
            orderId = data.get("booking_id");
        }

        // Parse distance if available; 0.0 means distance unknown
        double distance = 0.0;
        try {
            String distStr = data.get("distance");
            if (distStr != null) {
                // A value like "2.5" parses to 2.5; text that is not a number throws, the
                // exception is swallowed, and distance stays 0.0.
                distance = Double.parseDouble(distStr);
            }
        } catch (Exception ignored) {}

        // Play sound
        NotificationHelper.playOrderSound(this);

        // A missing service name or address is replaced with a fixed text, so the helper is never
        // passed a null string.
        NotificationHelper.showOrderNotification(
                this,
                serviceName != null ? serviceName : "New Order",
                address != null ? address : "New job available",
                distance,
                orderId != null ? orderId : "0"
        );
    }

    /**
     * Handle order completed notification — shows notification with earning, commission and points.
     */
    private void handleOrderCompletedNotification(Map<String, String> data) {
        String bookingId = data.get("booking_id");
        String totalAmount = data.get("total_amount");
        String commission = data.get("commission");
        String vendorPayout = data.get("vendor_payout");
        String points = data.get("points");

        // Build rich message
        StringBuilder msg = new StringBuilder();
        // Example: vendor_payout 850, commission 150 and points 10 give "Earning: Rs. 850 |
        // Commission: Rs. 150 | Points: +10" after the leading symbol; only the earning part
        // always appears.
        msg.append("\uD83D\uDCB0 Earning: Rs. ").append(vendorPayout != null ? vendorPayout : "0");
        if (commission != null) {
            msg.append(" | Commission: Rs. ").append(commission);
        }
        // Points are shown only when present and not exactly "0"; a value such as "0.0" would
        // still be shown.
        if (points != null && !"0".equals(points)) {
            msg.append(" | Points: +").append(points);
        }

        String title = data.get("title");
        // A title from the server wins; otherwise a booking_id of 42 gives a title ending in
        // "Order #42 Completed!".
        if (title == null) title = bookingId != null ? "\u2705 Order #" + bookingId + " Completed!" : "\u2705 Order Completed!";
        String message = msg.toString();

        // Send notification
        sendGeneralNotification(title, message);

        // Also broadcast the completion to in-app receivers
        Intent broadcastIntent = new Intent("com.zenrovio.ORDER_COMPLETED");
        // Every extra is a non-null string, so receivers need no null checks: booking_id defaults
        // to an empty string and the rest to "0".
        broadcastIntent.putExtra("booking_id", bookingId != null ? bookingId : "");
        broadcastIntent.putExtra("total_amount", totalAmount != null ? totalAmount : "0");
        broadcastIntent.putExtra("commission", commission != null ? commission : "0");
        broadcastIntent.putExtra("vendor_payout", vendorPayout != null ? vendorPayout : "0");
        broadcastIntent.putExtra("points", points != null ? points : "0");
        // Sent even when the notification above was skipped for lack of permission, because
        // sendGeneralNotification returns only from itself.
        sendBroadcast(broadcastIntent);
    }

    /**
     * Handle completion rejected notification — vendor needs to redo and resubmit.
     */
    private void handleCompletionRejectedNotification(Map<String, String> data) {
        String bookingId = data.get("booking_id");
        String title = data.get("title");
        String message = data.get("message");

        // Title and message fall back separately, so a server title can appear with the default
        // message.
        if (title == null) title = bookingId != null ? "\u274C Order #" + bookingId + " Rejected" : "\u274C Order Rejected";
        if (message == null) message = "Completion request rejected. Please review and resubmit.";

        sendGeneralNotification(title, message);
    }

    /**
     * Send a general notification for non-order messages (announcements, status, etc.)
     */
    private void sendGeneralNotification(String title, String body) {
        // Returns silently without permission; callers get no signal that nothing was shown.
        if (!NotificationHelper.hasNotificationPermission(this)) return;

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in its task before the
        // launch is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an intent without extras make every general notification share one
        // PendingIntent; a mutability flag is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_GENERAL)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The id is the current time modulo Integer.MAX_VALUE, which always fits a non-negative
        // int; for example 3,000,000,000 becomes 852,516,353. Different ids keep earlier
        // notifications instead of replacing them, unless two are posted in the same millisecond.
        NotificationManagerCompat.from(this).notify(
                (int) (System.currentTimeMillis() % Integer.MAX_VALUE),
                notification.build()
        );
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is written to fcm_prefs before the upload starts; apply saves it
        // asynchronously.
        Log.d(TAG, "New FCM Token received");

        // Save token locally
        getSharedPreferences("fcm_prefs", MODE_PRIVATE)
                .edit()
                .putString("fcm_token", token)
                .apply();

        // Send token to server with session cookies (background thread)
        new Thread(() -> {
            // Network I/O has to stay off the main thread, where Android throws
            // NetworkOnMainThreadException.
            try {
                // Get session cookies from WebView CookieManager
                CookieManager cm = CookieManager.getInstance();
                String cookies = cm.getCookie(ApiClient.BASE_URL);
                // Without session cookies the upload is skipped, the token is kept only in
                // fcm_prefs, and this method does not retry.
                if (cookies == null) return; // No session cookies

                // BASE_URL is joined directly to a relative path, so it must end with a slash.
                URL url = new URL(ApiClient.BASE_URL + "api/vendor/save_fcm_token.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Cookie", cookies);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The token is URL-encoded so characters such as ':' cannot break the form body;
                // platform is always the literal android.
                String postData = "fcm_token=" + URLEncoder.encode(token, "UTF-8") + "&platform=android";
                conn.getOutputStream().write(postData.getBytes("UTF-8"));

                // getResponseCode sends the request and waits for the status; a non-2xx code is
                // only logged and is not treated as a failure.
                int responseCode = conn.getResponseCode();
                Log.d(TAG, "FCM token saved to server: HTTP " + responseCode);
            } catch (Exception e) {
                Log.e(TAG, "Failed to save FCM token: " + e.getMessage());
            }
        }).start();
    }
}
