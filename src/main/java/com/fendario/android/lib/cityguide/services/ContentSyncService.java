package com.fendario.android.lib.cityguide.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while ContentSyncHelper syncs, so the system keeps the app's process alive for the sync
 * even when no screen is shown. The work itself runs in ContentSyncHelper's tasks.
 */
public class ContentSyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted if the system kills the process; all the work runs in ContentSyncHelper.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
