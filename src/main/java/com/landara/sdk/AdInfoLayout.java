package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

final class AdInfoLayout extends LinearLayout
{
  private AdBannerView adBannerView;

  public AdInfoLayout(AdBannerView view, Context context)
  {
    super(context);
    this.adBannerView = view;
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setBackgroundColor(Color.argb(30, 255, 255, 255));
    LinearLayout textLayout = new LinearLayout(context);
    textLayout.setOrientation(VERTICAL);
    textLayout.setPadding(AdBannerView.scaleDp(context, 6), 0, 0, 0);
    textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // title, desc and thumbnail are created by the banner before this layout is built.
    textLayout.addView(view.title);
    textLayout.addView(view.desc);
    // The square size of 161 design units matches the size AdLoadTask scales the icon to.
    addView(view.thumbnail, AdBannerView.scaleDp(context, 161), AdBannerView.scaleDp(context, 161));
    addView(textLayout);
  }
}
