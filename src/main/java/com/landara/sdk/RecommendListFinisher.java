package com.landara.sdk;

import android.app.Activity;

/**
 * Closes the recommendation list's activity when the list is dismissed.
 */
public final class RecommendListFinisher extends ActivityFinisher {

    public RecommendListFinisher(Activity activity) {
        super(activity);
    }
}
