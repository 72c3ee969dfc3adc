/*
 * Shows download progress in a notification. Each report sets the RemoteViews text and progress
 * bar and reposts the same notification through NotificationManager under notificationId. A
 * completed report shows the app name with a fixed suffix and a full bar, while partial reports
 * show percent and speed. The texts around the numbers come from decodeString over the short
 * table.
 */
package com.landara.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

final class NotificationProgressListener implements ProgressListener {

    private static final short[] encodedStrings = {2, -97, -47, -33, 217, -19755, -16540, 120, 12811, 24674, 223,
            233, 146, 219, 28887, 12879, 24674, 217, -19755, -16540, 13511, -1454, 25562, -28887, 8084, -15626, 2149,
            11673, -11366};

    private final RemoteViews remoteViews;
    private final ConfigInfo info;
    private final NotificationManager notificationManager;
    private final Notification notification;
    private final int notificationId;
    private final int textViewId;
    private final int progressBarId;

    /**
     * Set by the first complete report. After that, partial reports still waiting in the queue are
     * ignored, so the bar never goes back from 100.
     */
    private volatile boolean completed;

    NotificationProgressListener(RemoteViews remoteViews, int textViewId,
                                 ConfigInfo info, int progressBarId,
                                 NotificationManager notificationManager, int notificationId,
                                 Notification notification) {
        this.remoteViews = remoteViews;
        this.textViewId = textViewId;
        this.info = info;
        this.progressBarId = progressBarId;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.notification = notification;
        this.completed = false;
    }

    @Override
    public final void onProgress(long total, long downloaded, int speed) {
        // Reports with a zero total or zero bytes downloaded, such as the 0,0,0 failure report,
        // fall through both branches and change nothing.
        if (total > 0 && total == downloaded) {
            completed = true;
            remoteViews.setTextViewText(
                    textViewId,
                    info.appName + decodeString(9, 31, 12));
            remoteViews.setProgressBar(
                    progressBarId,
                    100,// max
                    100,// current
                    false// indeterminate
            );
            notificationManager.notify(notificationId, notification);
        } else {
            if (total > 0 && downloaded > 0 && !completed) {
                // Multiplying in long before dividing keeps precision and avoids int overflow:
                // 250,000 of 1,000,000 bytes gives 25,000,000 / 1,000,000 = 25.
                int percent = (int) (100L * downloaded / total);
                int prefixLength = encodedStrings[0] + 1;
                int suffixLength = encodedStrings[0] - 1;
                remoteViews.setTextViewText(
                        textViewId,
                        info.appName + decodeString(prefixLength, prefixLength | 0x1c, -1) + percent
                                + decodeString(suffixLength, suffixLength | 0x12, 8) + speed
                                + decodeString(0, 0, 5));
                remoteViews.setProgressBar(
                        progressBarId,
                        100, // max
                        percent, // current
                        false // indeterminate
                );
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Builds length+4 chars. The first is 75 - 2*start, and each next one subtracts the table
     * entry and adds 214. The position is advanced before each read, so reading starts at index+5.
     */
    private static String decodeString(int length, int start, int index) {
        int value = 75 - start * 2;
        short[] data = encodedStrings;
        int size = length + 4;
        int position = index + 4;
        char[] chars = new char[size];
        int last = size - 1;
        int k = -1;
        if (data == null) {
            value = value - last + 214;
        }
        while (true) {
            position++;
            k++;
            chars[k] = (char) value;
            if (k == last) {
                return new String(chars);
            }
            value = value - data[position] + 214;
        }
    }
}
