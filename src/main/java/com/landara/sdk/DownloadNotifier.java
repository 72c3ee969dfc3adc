/*
 * Turns one item's JSON into a running APK download with a status-bar notification. start parses
 * the JSON, claims the item's id in the shared tasks set, and builds a notifier. The constructor
 * posts the notification and starts the icon load; download then runs FileDownloader on a new
 * thread. FileDownloader reports back through onProgress, which updates the notification and, on
 * completion or failure, calls end. end frees the id so the item can be started again.
 */
package com.landara.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * One download under way per item: it shows a notification with the item's icon, name and
 * progress, downloads the APK into FileStore, and opens the installer when the finished
 * notification is tapped, and for the prompt's downloads at once as well.
 */
public final class DownloadNotifier implements ProgressListener {

    /**
     * Ids of the items downloading now. The set is synchronized because start runs in the service
     * while end can run on a download thread.
     */
    static final Set<Integer> tasks = Collections.synchronizedSet(new HashSet<Integer>());

    private final Context context;
    private final ConfigInfo info;
    private final boolean installAtOnce;
    private final String apkName;
    private final NotificationManager notificationManager;
    private final Notification notification;
    private final NotificationProgressListener progress;
    /**
     * Set on the download thread after the constructor has returned; onProgress locks on it when
     * the file is complete.
     */
    private volatile FileDownloader downloader;

    static boolean hasTask(int appId) {
        return tasks.contains(appId);
    }

    /**
     * Starts nothing for an item that is already downloading.
     */
    public static void start(Context context, String json, boolean installAtOnce) {
        try {
            ConfigInfo info = new ConfigInfo(new JSONObject(json));
            // add returns false when the id is already present, so a second click on the same item
            // is dropped. A parse failure throws before add, so it claims no id.
            if (tasks.add(info.appId)) {
                new DownloadNotifier(context, info, installAtOnce).download();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DownloadNotifier(Context context, ConfigInfo info, boolean installAtOnce) {
        this.context = context;
        this.info = info;
        this.installAtOnce = installAtOnce;
        // For the package "com.x" this is "/landara/com.x.apk"; FileStore resolves the same name
        // in installIntent.
        this.apkName = RecommendManager.FILES + info.json.optString("package") + ".apk";
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // The layout and view ids are looked up by name in the host package, so the host must ship
        // landara_notification, landara_text, landara_progress and landara_icon.
        RemoteViews views = new RemoteViews(packageName,
                resources.getIdentifier("landara_notification", "layout", packageName));
        int textId = resources.getIdentifier("landara_text", "id", packageName);
        views.setTextViewText(textId, info.appName);
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = info.appName;
        notification.contentView = views;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        progress = new NotificationProgressListener(views, textId, info,
                resources.getIdentifier("landara_progress", "id", packageName), notificationManager,
                info.appId, notification);
        // Posted before the download starts, so the item's name shows at once; the app id also
        // serves as the PendingIntent request code.
        notificationManager.notify(info.appId, notification);
        new BitmapLoadTask(info, context, views,
                resources.getIdentifier("landara_icon", "id", packageName)).execute();
    }

    private void download() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // getString throws when "apk" is missing. The catch then runs end(false),
                    // which cancels the notification and frees the id.
                    downloader = new FileDownloader(info.json.getString("apk"), apkName, DownloadNotifier.this);
                    downloader.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    end(false);
                }
            }
        }.start();
    }

    /**
     * FileDownloader reports 0, 0, 0 after a failure.
     */
    @Override
    public void onProgress(long total, long downloaded, int speed) {
        // With total 500 and downloaded 500 this is done. The failure report 0, 0, 0 is never
        // done, because total must be above zero.
        boolean done = total > 0 && total == downloaded;
        if (done) {
            // The parts are merged under the downloader's lock: wait for the APK file.
            synchronized (downloader) {
                // Set before progress.onProgress posts the notification again, so the finished
                // notification opens the installer when tapped.
                notification.contentIntent = PendingIntent.getActivity(context, info.appId, installIntent(), 0);
            }
        }
        progress.onProgress(total, downloaded, speed);
        // Partial progress leaves the task running; only completion or the zero total ends it.
        if (done || total == 0) {
            end(done);
        }
    }

    private void end(boolean done) {
        if (!done) {
            // A failed download leaves no notification. A finished one stays, with its install
            // intent.
            notificationManager.cancel(info.appId);
        } else if (installAtOnce) {
            context.startActivity(installIntent());
        }
        tasks.remove(info.appId);
        ItemListView.refresh();
    }

    private Intent installIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(FileStore.getFile(apkName)), "application/vnd.android.package-archive");
        // The context here can be the Service, and starting an activity from outside an activity
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
