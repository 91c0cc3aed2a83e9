package com.zenrovio.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be written whole by its owner.
public class VendorOnlineService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
