package com.landara.sdk;

/**
 * The SDK's own values, not aapt's resources: tag is the app's channel from the settings.
 */
public final class R {

    public static volatile String tag;
}
