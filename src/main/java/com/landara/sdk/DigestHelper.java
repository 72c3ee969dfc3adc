package com.landara.sdk;

import android.app.Activity;

/**
 * Closes the recommendation list's activity when the list is dismissed.
 */
public final class DigestHelper extends HexDecoder {

    public DigestHelper(Activity activity) {
        super(activity);
    }
}
