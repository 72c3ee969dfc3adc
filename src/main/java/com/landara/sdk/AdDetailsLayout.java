package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

final class AdDetailsLayout extends LinearLayout
{
  private AdBannerView adBannerView;

  public AdDetailsLayout(AdBannerView view, Context context)
  {
    super(context);
    this.adBannerView = view;
    setOrientation(VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setPadding(0, AdBannerView.scaleDp(context, 200), 0, AdBannerView.scaleDp(context, 10));
    AdInfoLayout infoLayout = new AdInfoLayout(view, context);
    LinearLayout checkBoxLayout = new LinearLayout(context);
    checkBoxLayout.setBackgroundColor(Color.argb(30, 255, 255, 255));
    checkBoxLayout.setPadding(AdBannerView.scaleDp(context, 4), 0, 0, 0);
    // The checkbox belongs to the banner. Adding it here makes this layout its parent, so it
    // cannot also be added elsewhere.
    checkBoxLayout.addView(view.checkBox);
    addView(infoLayout);
    // Color.blue(200) is the low byte of 200, so 200 is passed.
    addView(new SpacerView(context, Color.blue(200), 1));
    addView(checkBoxLayout);
  }
}
