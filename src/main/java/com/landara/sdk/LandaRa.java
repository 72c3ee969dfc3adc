package com.landara.sdk;

import android.app.Activity;
import android.content.Intent;

import com.landara.sdk.activity.LandaRaActivity;

/**
 * The SDK's entry points for the host app.
 */
public final class LandaRa {

    /**
     * Gives RecommendManager the context, screen size and settings, then reports and fetches the
     * list, and shows the prompt when it is due.
     */
    public static void init(Activity activity) {
        RecommendManager.init(activity);
        new InitThread(activity).start();
        new UpdateThread(activity).start();
    }

    /**
     * Opens the exit list, then lets go of what init kept.
     */
    public static void release(Activity activity) {
        activity.startActivity(new Intent(activity, LandaRaActivity.class).putExtra(LandaRaActivity.EXIT_LIST, true));
        RecommendManager.release();
    }
}
