package com.landara.sdk;

import org.json.JSONObject;

/**
 * Posts a small report to the ad server: the host's package, a channel and the screen it came from.
 */
final class StatsReporter {

    static void reportDefault() {
        reportWithOrigin(R.tag, null);
    }

    static void reportWithOrigin(String channel, String origin) {
        if (!RecommendManager.isActive()) {
            return;
        }
        try {
            JSONObject report = new JSONObject().put("package", RecommendManager.getPackageName())
                    .put("channel", channel).put("origin", origin);
            HttpClientHelper.postAsync(RecommendManager.server + "/stats", report.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
