package com.landara.sdk;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  private AdBannerView adBannerView = null;

  CancelClickListener(AdBannerView view)
  {
    this.adBannerView = view;
  }

  @Override
  public final void onClick(View view)
  {
    // Without a listener the click does nothing. Otherwise loading is cancelled, then the listener
    // is finished.
    if (this.adBannerView.listener != null)
    {
      try
      {
        this.adBannerView.loadTask.cancel(true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.adBannerView.listener.onFinish();
    }
  }
}
