package com.landara.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landara.sdk.ActivityFinisher;
import com.landara.sdk.AdBannerView;
import com.landara.sdk.ItemListPanel;
import com.landara.sdk.MainPanel;
import com.landara.sdk.RecommendListFinisher;
import com.landara.sdk.RecommendManager;

/**
 * Shows one full-screen panel and finishes when the panel is done: the recommendation list when
 * opened from the launcher, the exit list when LandaRa.release opens it, else the prompt.
 */
public class LandaRaActivity extends Activity {

    public static final String EXIT_LIST = "com.landara.sdk.EXIT_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The panels scale from the screen size, so it must be known before one is built.
        RecommendManager.init(this);
        Intent intent = getIntent();
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            setContentView(new MainPanel(this, new RecommendListFinisher(this)));
        } else if (intent.getBooleanExtra(EXIT_LIST, false)) {
            setContentView(new ItemListPanel(this, new ActivityFinisher(this)));
        } else {
            AdBannerView prompt = new AdBannerView(this);
            prompt.listener = new ActivityFinisher(this);
            setContentView(prompt);
        }
    }
}
