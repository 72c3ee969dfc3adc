package com.landara.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps what init gives (the context, the screen size and the settings) and the recommendation list
 * fetched from the ad server.
 */
public final class RecommendManager {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long TIMEOUT = 10000;
    /** FileStore appends names to its base directory as they are: they start with a separator. */
    static final String FILES = "/landara/";

    private static volatile Context context;
    static volatile String server;
    private static volatile int screenWidth;
    private static volatile int screenHeight;
    private static volatile List<ConfigInfo> items;
    private static int next = 0;

    /**
     * Keeps the application context and the screen size, and reads the settings from the
     * manifest's meta-data: the ad server's address and the app's channel.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        try {
            Bundle settings = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            server = settings.getString("LANDARA_SERVER");
            R.tag = settings.getString("LANDARA_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void release() {
        context = null;
        items = null;
    }

    static boolean isActive() {
        return context != null && server != null;
    }

    /**
     * Null when the list cannot be fetched or read.
     */
    static List<ConfigInfo> getRecommendList(Context ctx) {
        String body = HttpClientHelper.httpGet(server + "/list?channel=" + R.tag + "&package="
                + ctx.getPackageName(), TIMEOUT);
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            List<ConfigInfo> list = new ArrayList<ConfigInfo>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new ConfigInfo(array.getJSONObject(i)));
            }
            items = list;
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The items are offered in turn; installed ones are passed over.
     */
    static synchronized ConfigInfo getNextItem(Context ctx) {
        List<ConfigInfo> list = items != null ? items : getRecommendList(ctx);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ConfigInfo info = list.get(next++ % list.size());
            if (!isItemInstalled(ctx, info)) {
                return info;
            }
        }
        return null;
    }

    static void loadIcon(ConfigInfo info) throws IOException {
        String name = FILES + "icon_" + info.appId;
        FileDownloader.download(info.json.optString("icon"), name);
        info.iconFile = FileStore.getFile(name);
    }

    static Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    static boolean isItemInstalled(Context ctx, ConfigInfo info) {
        try {
            ctx.getPackageManager().getPackageInfo(info.json.optString("package"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static int getScreenWidth() {
        return screenWidth;
    }

    static int getScreenHeight() {
        return screenHeight;
    }

    static int getActualScreenWidth() {
        Context ctx = context;
        return ctx == null ? 0 : ctx.getResources().getDisplayMetrics().widthPixels;
    }

    static String getPackageName() {
        Context ctx = context;
        return ctx == null ? null : ctx.getPackageName();
    }

    /**
     * The origin tag of the prompt screen.
     */
    static String getPromptOrigin() {
        return "prompt";
    }

    /**
     * True at most once a day; the time of the last true is kept in SharedPreferences.
     */
    static boolean checkToken() {
        SharedPreferences preferences = context.getSharedPreferences("landara", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - preferences.getLong("token", 0) < DAY) {
            return false;
        }
        preferences.edit().putLong("token", now).commit();
        return true;
    }

    static void showPromptActivity(final Context ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new LaunchTask(ctx).execute();
            }
        });
    }
}
