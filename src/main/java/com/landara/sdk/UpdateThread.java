/*
 * Background thread that shows the prompt activity only when RecommendManager is active and
 * checkToken returns true. checkToken is not called while inactive, and any exception is printed
 * and ends the run.
 */
package com.landara.sdk;

import android.content.Context;

final class UpdateThread extends Thread {


    private final Context context;

    UpdateThread(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            if (RecommendManager.isActive() && RecommendManager.checkToken()) {
                RecommendManager.showPromptActivity(this.context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
