package com.landara.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Runs in the background and hands the ad, then its scaled icon, to the UI thread through
 * publishProgress.
 */
final class AdLoadTask extends AsyncTask
{
  private AdBannerView adView;
  private final Context context;

  AdLoadTask(AdBannerView view, Context context)
  {
    this.adView = view;
    this.context = context;
  }

  private ConfigInfo loadAd()
  {
    ConfigInfo result;
    try
    {
      // adInfo is written on the background thread and read by click listeners on the UI thread.
      this.adView.adInfo = RecommendManager.getNextItem(this.context);
      if (this.adView.adInfo != null)
      {
        this.adView.adInfo.setOrigin(RecommendManager.getPromptOrigin());
        StatsReporter.reportWithOrigin(this.adView.adInfo.channel, this.adView.adInfo.origin);
        publishProgress(this.adView.adInfo);
        // The icon must be loaded before iconFile is decoded. The second update carries a bitmap
        // scaled to 161 design units square.
        RecommendManager.loadIcon(this.adView.adInfo);
        publishProgress(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(this.adView.adInfo.iconFile.getAbsolutePath()), AdBannerView.scaleDp(this.context, 161), AdBannerView.scaleDp(this.context, 161)));
      }
      result = this.adView.adInfo;
    }
    catch (Exception e)
    {
      // Any failure yields null. An ad already published stays on screen.
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return loadAd();
  }

  @Override
  protected final void onProgressUpdate(Object[] values)
  {
    try
    {
      if ((values != null) && (values.length != 0))
      {
        Object value = values[0];
        if (value != null)
        {
          // Progress values are dispatched by type: a ConfigInfo fills the text, a Bitmap fills
          // the thumbnail.
          if (value instanceof ConfigInfo)
            AdBannerView.showAdInfo(this.adView, (ConfigInfo)value);
          else if (value instanceof Bitmap)
            AdBannerView.setThumbnail(this.adView, (Bitmap)value);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
