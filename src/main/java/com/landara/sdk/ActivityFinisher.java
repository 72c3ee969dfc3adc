package com.landara.sdk;

import android.app.Activity;

/**
 * Closes the activity that shows a panel when the panel is done.
 */
public class ActivityFinisher implements Finishable {

    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
