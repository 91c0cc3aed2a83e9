package com.zenrovio.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.zenrovio.app.R;
import com.zenrovio.app.utils.NotificationHelper;

/**
 * Keeps the app in the foreground while the vendor is online, so that order alerts and location
 * pushes keep running. VendorDashboardFragment starts it with startForegroundService when the
 * vendor goes online and stops it when the vendor goes offline. It goes to the foreground at once
 * with NotificationHelper's vendor-status notification.
 */
public class VendorOnlineService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper.createChannels(this);
        NotificationHelper.showActiveStatusNotification(this);
        try {
            startForeground(NotificationHelper.NOTIFICATION_ID_STATUS, statusNotification());
        } catch (Exception e) {
            // The system refuses the foreground start (e.g. location permission not granted).
            stopSelf();
        }
        return START_STICKY;
    }

    /** The status notification NotificationHelper posted, or a plain one on its channel when it posted none. */
    private Notification statusNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == NotificationHelper.NOTIFICATION_ID_STATUS) return sbn.getNotification();
        }
        return new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_STATUS)
                .setSmallIcon(R.drawable.ic_notification_fc)
                .setContentTitle("Fixer Partners — 🟢 Online")
                .setOngoing(true)
                .setSilent(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
