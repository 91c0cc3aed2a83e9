/*
 * Builds and posts the app's notifications and plays the looping new-order alert. createChannels
 * registers five channels on API level O and above, then calls ensureChannelSound to check that
 * the orders channel still carries the sound getSoundUri expects. The show methods post onto those
 * channels after a permission check; the announcement and account ones also check on/off flags
 * kept in the notification_prefs SharedPreferences file. playOrderSound and stopOrderSound share
 * static state (the player, a main-thread stop timer and a partial wake lock), so a new alert
 * tears down the previous one first. Channels should exist before any show method runs on API
 * level O and above, because the builders only name a channel ID.
 */
package com.zenrovio.app.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrovio.app.MainActivity;
import com.zenrovio.app.R;
import com.zenrovio.app.receivers.NotificationActionReceiver;

public class NotificationHelper {

    // Channel IDs
    public static final String CHANNEL_ORDERS = "fixer_new_orders";
    public static final String CHANNEL_ANNOUNCEMENTS = "fixer_announcements";
    public static final String CHANNEL_ACCOUNTS = "fixer_account_alerts";
    public static final String CHANNEL_STATUS = "fixer_vendor_status";
    public static final String CHANNEL_GENERAL = "fixer_vendor_notifications";

    // Notification IDs
    public static final int NOTIFICATION_ID_STATUS = 9001;

    // Prefs
    private static final String PREFS_NOTIF = "notification_prefs";
    /**
     * Keys inside notification_prefs. A key that was never written reads as enabled (see
     * isNotifEnabled).
     */
    public static final String PREF_ORDERS = "notif_orders";
    public static final String PREF_ANNOUNCEMENTS = "notif_announcements";
    public static final String PREF_ACCOUNTS = "notif_accounts";
    public static final String PREF_STATUS = "notif_status";

    // Sound stop handler
    private static MediaPlayer mediaPlayer;
    /**
     * playOrderSound sets this field and soundStopRunnable together, and stopOrderSound clears
     * them together, so a non-null pair means an auto-stop is pending.
     */
    private static Handler soundStopHandler;
    private static Runnable soundStopRunnable;
    private static PowerManager.WakeLock soundWakeLock;
    /**
     * Milliseconds since the epoch of the last accepted playOrderSound call. Starting at 0 lets
     * the first call through, because any current time minus 0 exceeds 2000.
     */
    private static long lastSoundPlayTime = 0;
    /** Set once ensureChannelSound has recreated the orders channel, so it does so only once. */
    private static boolean ordersChannelRecreated;

    /** Creates all notification channels */
    public static void createChannels(Context context) {
        // Below API level O there are no channels, so the builders' own priority, sound and
        // vibration settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Sound for new orders — use custom raw if available, else system default
            Uri soundUri = getSoundUri(context);
            // Sonification content with notification usage ties the channel sound to the
            // notification volume, not to the alarm usage that playOrderSound uses.
            AudioAttributes audioAttr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Once a channel exists, re-creating it with the same ID updates only its name and
            // description, so sound and importance set here take effect only when the channel is
            // first created. A deleted channel recreated with the same ID gets its old settings
            // back, so ensureChannelSound's delete cannot force a new sound either.
            NotificationChannel ordersChannel = new NotificationChannel(
                    CHANNEL_ORDERS, "New Orders", NotificationManager.IMPORTANCE_HIGH);
            ordersChannel.setDescription("High priority alerts for new job opportunities");
            ordersChannel.enableLights(true);
            ordersChannel.setLightColor(0xFF007AFF);
            ordersChannel.enableVibration(true);
            // Entries alternate wait and vibrate times in milliseconds: no delay, 300 on, 200 off,
            // 300 on.
            ordersChannel.setVibrationPattern(new long[]{0, 300, 200, 300});
            ordersChannel.setSound(soundUri, audioAttr);
            nm.createNotificationChannel(ordersChannel);

            // Default importance with no setSound call, so it sounds the platform default but does
            // not peek on screen as the high-importance channels can.
            NotificationChannel announceChannel = new NotificationChannel(
                    CHANNEL_ANNOUNCEMENTS, "Announcements", NotificationManager.IMPORTANCE_DEFAULT);
            announceChannel.setDescription("Company announcements and updates");
            announceChannel.enableLights(true);
            announceChannel.setLightColor(0xFFFF9500);
            nm.createNotificationChannel(announceChannel);

            NotificationChannel accountChannel = new NotificationChannel(
                    CHANNEL_ACCOUNTS, "Account Alerts", NotificationManager.IMPORTANCE_HIGH);
            accountChannel.setDescription("Account status: verified, suspended, banned notifications");
            accountChannel.enableLights(true);
            accountChannel.setLightColor(0xFFFF3B30);
            accountChannel.enableVibration(true);
            accountChannel.setVibrationPattern(new long[]{0, 400, 200, 400});
            nm.createNotificationChannel(accountChannel);

            // Low importance makes no sound and does not peek, which suits the ongoing status
            // notification; setShowBadge(false) keeps it out of the launcher badge.
            NotificationChannel statusChannel = new NotificationChannel(
                    CHANNEL_STATUS, "Vendor Status", NotificationManager.IMPORTANCE_LOW);
            statusChannel.setDescription("Shows when you are active and waiting for orders");
            statusChannel.setShowBadge(false);
            nm.createNotificationChannel(statusChannel);

            NotificationChannel generalChannel = new NotificationChannel(
                    CHANNEL_GENERAL, "General Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setDescription("Other notifications");
            nm.createNotificationChannel(generalChannel);
        }
        // This runs on every call, and ensureChannelSound may call back into createChannels once;
        // the stored orders sound may still differ afterwards, so it does not try again.
        ensureChannelSound(context);
    }

    /** Get the best sound URI: custom raw if exists, else system default notification sound */
    private static Uri getSoundUri(Context context) {
        try {
            // getIdentifier returns 0 when no raw resource named new_order is packaged, which
            // selects the system fallback below.
            int resId = context.getResources().getIdentifier("new_order", "raw", context.getPackageName());
            if (resId != 0) {
                // The URI embeds the numeric resource ID, so a rebuild that renumbers resources
                // changes the URI and makes ensureChannelSound recreate the channel once.
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        } catch (Exception ignored) {}
        // Fallback: system default notification sound
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** Play loud order alert sound with looping for 30 seconds */
    public static void playOrderSound(Context context) {
        try {
            // Debounce: prevent rapid repeated calls within 2 seconds
            long now = System.currentTimeMillis();
            // Example: calls at 10000 and 11500 ms differ by 1500, which is under 2000, so the
            // second returns silently; a call at 12000 ms differs by exactly 2000 and plays. The
            // timestamp is stored before playback is attempted, so a failed attempt still blocks
            // retries for 2 s.
            if (now - lastSoundPlayTime < 2000) {
                return;
            }
            lastSoundPlayTime = now;

            // Releases any earlier player, pending auto-stop and wake lock, so only one alert
            // loops at a time and an old timer cannot cut the new alert short.
            stopOrderSound();

            // Wake lock to ensure sound plays even on locked screen
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    soundWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FixerPartners::OrderSound");
                    // The 35 s timeout outlasts the 30 s auto-stop by 5 s. The CPU therefore stays
                    // awake for the whole loop, and the lock still frees itself if stopOrderSound
                    // never runs.
                    soundWakeLock.acquire(35000);
                }
            } catch (Exception ignored) {}

            // The player comes back from create already prepared, and attributes only take effect
            // when set before prepare, so they are handed to create.
            AudioAttributes alarmAttr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            int resId = context.getResources().getIdentifier("new_order", "raw", context.getPackageName());
            if (resId != 0) {
                // The application context keeps the static player from holding an Activity alive.
                mediaPlayer = MediaPlayer.create(context.getApplicationContext(), resId,
                        alarmAttr, AudioManager.AUDIO_SESSION_ID_GENERATE);
            } else {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mediaPlayer = MediaPlayer.create(context.getApplicationContext(), soundUri, null,
                        alarmAttr, AudioManager.AUDIO_SESSION_ID_GENERATE);
            }
            // create returns null when the media cannot be prepared. In that case nothing plays
            // and no timer is posted, but the wake lock stays until stopOrderSound runs or its
            // timeout expires.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

                // Auto-stop after 30 seconds
                soundStopHandler = new Handler(Looper.getMainLooper());
                // The timer runs on the main looper, so the 30 s stop fires even if the calling
                // thread has already finished.
                soundStopRunnable = () -> stopOrderSound();
                soundStopHandler.postDelayed(soundStopRunnable, 30000);
            }
        } catch (Exception ignored) {
            // Any failure after the wake lock was taken releases it at once instead of holding the
            // CPU for up to 35 s.
            releaseSoundWakeLock();
        }
    }

    /**
     * Each step checks its field for null first, so calling this with nothing playing does
     * nothing. It runs from the auto-stop timer and at the start of every playOrderSound that
     * passes the debounce.
     */
    public static void stopOrderSound() {
        if (soundStopHandler != null && soundStopRunnable != null) {
            soundStopHandler.removeCallbacks(soundStopRunnable);
            soundStopHandler = null;
            soundStopRunnable = null;
        }
        if (mediaPlayer != null) {
            try {
                // isPlaying guards stop. release frees the native player in both cases, and any
                // exception is swallowed so the field below is still cleared.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        releaseSoundWakeLock();
    }

    private static void releaseSoundWakeLock() {
        // A lock whose timeout has passed reports not held, so it is skipped and the field keeps
        // the old object until the next playOrderSound replaces it.
        if (soundWakeLock != null && soundWakeLock.isHeld()) {
            try { soundWakeLock.release(); } catch (Exception ignored) {}
            soundWakeLock = null;
        }
    }

    /** Recreate the orders channel if its sound URI differs from the expected one */
    private static void ensureChannelSound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Null when no orders channel exists yet; then there is nothing to compare and nothing
            // is recreated.
            NotificationChannel existing = nm.getNotificationChannel(CHANNEL_ORDERS);
            if (existing != null) {
                Uri expectedUri = getSoundUri(context);
                Uri currentUri = existing.getSound();
                // A channel with no sound counts as a mismatch. The flag is set before the nested
                // createChannels call, so that call's own ensureChannelSound sees the flag and
                // returns, and the recursion stops after one level.
                if (!ordersChannelRecreated && (currentUri == null || !currentUri.equals(expectedUri))) {
                    // Sound URI changed — delete and recreate, once
                    ordersChannelRecreated = true;
                    nm.deleteNotificationChannel(CHANNEL_ORDERS);
                    createChannels(context);
                }
            }
        }
    }

    /** Show full-featured order notification with Accept/Reject buttons and full-screen intent */
    public static void showOrderNotification(Context context, String serviceName, String address, double distance, String orderId) {
        // On API level TIRAMISU and above without the permission, nothing would be shown, so the
        // method returns before any work, including the screen wake-up.
        if (!hasNotificationPermission(context)) return;

        // Acquire screen wake lock so sound and UI play even on locked screen
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The screen is woken only if it is off. ACQUIRE_CAUSES_WAKEUP turns it on,
            // ON_AFTER_RELEASE keeps it lit briefly after release, and the 30 s timeout releases
            // this local lock on its own.
            if (pm != null && !pm.isInteractive()) {
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                        "FixerPartners::OrderScreenWake");
                wl.acquire(30000);
            }
        } catch (Exception ignored) {}

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra("EXTRA_ORDER_ID", orderId);
        launchIntent.putExtra("NAV_TARGET", "home");
        // The request code gives each order its own PendingIntent. With FLAG_UPDATE_CURRENT, a
        // repeat notification for the same order reuses that PendingIntent and refreshes its
        // extras. From API level S a mutability flag must be given, hence FLAG_IMMUTABLE.
        PendingIntent launchPending = PendingIntent.getActivity(context, orderId != null ? orderId.hashCode() : 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Accept action
        Intent acceptIntent = new Intent(context, NotificationActionReceiver.class);
        acceptIntent.setAction("com.zenrovio.app.ACCEPT_ORDER");
        acceptIntent.putExtra("extra_order_id", orderId);
        // The prefix keeps the accept and reject request codes apart for one order. A null ID
        // gives the strings accept_null and reject_null.
        PendingIntent acceptPending = PendingIntent.getBroadcast(context,
                ("accept_" + orderId).hashCode(), acceptIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Reject action
        Intent rejectIntent = new Intent(context, NotificationActionReceiver.class);
        rejectIntent.setAction("com.zenrovio.app.REJECT_ORDER");
        rejectIntent.putExtra("extra_order_id", orderId);
        PendingIntent rejectPending = PendingIntent.getBroadcast(context,
                ("reject_" + orderId).hashCode(), rejectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Example: distance 2.345 gives " • 2.3 km away", using the default locale's decimal sign;
        // a zero or negative distance adds nothing.
        String distanceText = distance > 0 ? String.format(" • %.1f km away", distance) : "";
        String bodyText = (address != null ? address : "New job available") + distanceText;

        // Runs the sound check again in case the channel changed since startup; once the one-time
        // flag is set, it only compares.
        ensureChannelSound(context);

        // Get sound URI for the notification
        Uri notifSound = getSoundUri(context);

        // On API level O and above, the channel's sound, vibration and importance govern, so
        // setSound, setVibrate and setPriority here matter only on older releases. CATEGORY_CALL
        // together with the full-screen intent lets the system open MainActivity straight over a
        // locked screen rather than only showing a heads-up.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ORDERS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle("🔧 " + (serviceName != null ? serviceName : "New Order"))
                .setContentText(bodyText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSound(notifSound)
                .setVibrate(new long[]{0, 300, 200, 300})
                .setContentIntent(launchPending)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(launchPending, true)
                .addAction(0, "✅ Accept", acceptPending)
                .addAction(0, "❌ Reject", rejectPending);

        // Using the order's hash as the ID makes a second notification for the same order replace
        // the first. Without an order ID, the time modulo Integer.MAX_VALUE yields a non-negative
        // int, e.g. 5000000000 % 2147483647 = 705032706.
        int notifId = orderId != null ? orderId.hashCode() : (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        try {
            // A SecurityException from a refused post is swallowed so the caller carries on.
            NotificationManagerCompat.from(context).notify(notifId, builder.build());
        } catch (SecurityException ignored) {}
    }

    /** Show congratulations notification when the vendor account is approved */
    public static void showAccountApprovedNotification(Context context) {
        if (!hasNotificationPermission(context)) return;

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SHOW_WELCOME_POPUP", true);
        // A fixed request code makes repeat approvals reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pending = PendingIntent.getActivity(context, "welcome".hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Posted on the accounts channel without checking PREF_ACCOUNTS, unlike
        // showAccountNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ACCOUNTS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle("🎉 Congratulations! Account Approved")
                .setContentText("Your Fixer Partners account is now active. Tap to learn how to get started!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(
                        "Your account has been verified and approved by our team.\n\nYou can now go online, accept orders, and start earning. Tap to learn how!"))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{0, 300, 100, 300, 100, 300})
                .setContentIntent(pending);

        // A time-based ID makes each approval notification add a new entry instead of replacing an
        // earlier one.
        NotificationManagerCompat.from(context).notify((int)(System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    /** Show persistent low-priority notification when vendor is active */
    public static void showActiveStatusNotification(Context context) {
        if (!hasNotificationPermission(context)) return;

        Intent intent = new Intent(context, com.zenrovio.app.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setOngoing stops the user from swiping it away, so cancelActiveStatusNotification is how
        // it is removed; setSilent keeps updates quiet.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_STATUS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle("Fixer Partners — 🟢 Online")
                .setContentText("You are active. Waiting for new job orders...")
                .setOngoing(true)
                .setShowWhen(false)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pending);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        try {
            // The fixed ID makes repeated calls update one notification instead of stacking
            // copies, and lets the cancel method below find it.
            nm.notify(NOTIFICATION_ID_STATUS, builder.build());
        } catch (SecurityException ignored) {}
    }

    /** Cancel the persistent active status notification */
    public static void cancelActiveStatusNotification(Context context) {
        // Cancelling needs no permission, and cancelling an ID that is not showing does nothing.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_STATUS);
    }

    /** Show announcement notification */
    public static void showAnnouncementNotification(Context context, String title, String message) {
        if (!hasNotificationPermission(context)) return;
        // A missing preference counts as enabled, so announcements show until the user turns them
        // off.
        if (!isNotifEnabled(context, PREF_ANNOUNCEMENTS)) return;

        Intent intent = new Intent(context, com.zenrovio.app.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NAV_TARGET", "home");
        PendingIntent pending = PendingIntent.getActivity(context, "announcement".hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ANNOUNCEMENTS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle("📢 " + (title != null ? title : "Announcement"))
                .setContentText(message != null ? message : "")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pending);

        NotificationManagerCompat.from(context).notify((int)(System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    /** Show account status change notification */
    public static void showAccountNotification(Context context, String title, String message) {
        if (!hasNotificationPermission(context)) return;
        if (!isNotifEnabled(context, PREF_ACCOUNTS)) return;

        Intent intent = new Intent(context, com.zenrovio.app.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NAV_TARGET", "profile");
        PendingIntent pending = PendingIntent.getActivity(context, "account".hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String icon = "⚠️";
        if (message != null) {
            // The checks run in this order and the first match wins, so a message containing both
            // "approved" and "banned" gets the check mark. "suspend" also matches "suspended" and
            // "suspension". A null message, or one that matches nothing, keeps the warning sign.
            String lowerMsg = message.toLowerCase();
            if (lowerMsg.contains("verified") || lowerMsg.contains("approved")) {
                icon = "✅";
            } else if (lowerMsg.contains("banned")) {
                icon = "🚫";
            } else if (lowerMsg.contains("suspend")) {
                icon = "⏸️";
            } else if (lowerMsg.contains("signup") || lowerMsg.contains("welcome")) {
                icon = "🎉";
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ACCOUNTS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle(icon + " " + (title != null ? title : "Account Alert"))
                .setContentText(message != null ? message : "")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{0, 400, 200, 400})
                .setContentIntent(pending);

        NotificationManagerCompat.from(context).notify((int)(System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    /** Check if a specific notification type is enabled in app settings */
    public static boolean isNotifEnabled(Context context, String prefKey) {
        // A key that was never written returns the default, true.
        return context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
                .getBoolean(prefKey, true);
    }

    /** Toggle a notification preference */
    public static void setNotifEnabled(Context context, String prefKey, boolean enabled) {
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // isNotifEnabled call right after sees the new value.
        context.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
                .edit().putBoolean(prefKey, enabled).apply();
    }

    /** Check if notification permission is granted (Android 13+) */
    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API level TIRAMISU; older releases
        // allow posting without it, so they get true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
