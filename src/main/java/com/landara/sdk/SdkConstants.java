package com.landara.sdk;

/**
 * Action prefixes of the intents that carry an item's JSON to DownloadService.
 */
public final class SdkConstants {

    /**
     * From the prompt's ticked box: the installer opens as soon as the download ends.
     */
    public static final String defaultAction = "com.landara.sdk.action.DEFAULT:";

    /**
     * From a list row: the installer opens when the finished notification is tapped.
     */
    public static final String startAction = "com.landara.sdk.action.START:";
}
