/*
 * Background thread that sends the default stats report and then requests the recommendation list.
 * Both steps share one try block, so an exception from the report also skips the list request.
 */
package com.landara.sdk;

import android.content.Context;

final class InitThread extends Thread {

    private final Context context;

    InitThread(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            StatsReporter.reportDefault();
            RecommendManager.getRecommendList(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
