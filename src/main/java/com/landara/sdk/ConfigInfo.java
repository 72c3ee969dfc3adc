package com.landara.sdk;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended app of the server's list. The APK address and the package name stay in json.
 */
final class ConfigInfo {

    final JSONObject json;
    final int appId;
    final String appName;
    final String description;
    final String channel;
    /** The origin tag of the screen that shows the item. */
    String origin;
    /** The icon file, once loadIcon has run. */
    File iconFile;

    ConfigInfo(JSONObject json) throws JSONException {
        this.json = json;
        this.appId = json.getInt("id");
        this.appName = json.getString("name");
        this.description = json.optString("description");
        this.channel = json.optString("channel");
    }

    void setOrigin(String origin) {
        this.origin = origin;
    }
}
