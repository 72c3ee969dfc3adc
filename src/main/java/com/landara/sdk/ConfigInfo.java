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
    /** The app's name. */
    final String appSecret;
    /** The app's description. */
    final String downloadUrl;
    final String channel;
    /** The origin tag of the screen that shows the item. */
    String savePath;
    /** The icon file, once loadIcon has run. */
    File tempFile;

    ConfigInfo(JSONObject json) throws JSONException {
        this.json = json;
        this.appId = json.getInt("id");
        this.appSecret = json.getString("name");
        this.downloadUrl = json.optString("description");
        this.channel = json.optString("channel");
    }

    void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
