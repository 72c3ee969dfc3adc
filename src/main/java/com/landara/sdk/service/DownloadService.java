package com.landara.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.landara.sdk.DownloadNotifier;
import com.landara.sdk.SdkConstants;

/**
 * Takes an intent whose action is one of SdkConstants' prefixes followed by an item's JSON, and
 * downloads that item's APK.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action != null && action.startsWith(SdkConstants.defaultAction)) {
            DownloadNotifier.start(this, action.substring(SdkConstants.defaultAction.length()), true);
        } else if (action != null && action.startsWith(SdkConstants.startAction)) {
            DownloadNotifier.start(this, action.substring(SdkConstants.startAction.length()), false);
        }
        return START_NOT_STICKY;
    }
}
