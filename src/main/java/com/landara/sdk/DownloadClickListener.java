package com.landara.sdk;

import android.content.Intent;
import android.view.View;

import com.landara.sdk.service.DownloadService;

final class DownloadClickListener
  implements View.OnClickListener
{
  private AdBannerView dialog = null;

  DownloadClickListener(AdBannerView view)
  {
    this.dialog = view;
  }

  @Override
  public final void onClick(View view)
  {
    // A download starts only with the box ticked and an ad loaded. The action is defaultAction
    // followed by the ad's JSON. With a listener, every branch cancels loading and finishes.
    if ((this.dialog.checkBox != null) && (this.dialog.checkBox.isChecked()) && (this.dialog.adInfo != null))
    {
      Intent intent = new Intent(this.dialog.context, DownloadService.class);
      intent.setAction(SdkConstants.defaultAction + this.dialog.adInfo.json.toString());
      this.dialog.context.startService(intent);
      if (this.dialog.listener != null)
      {
        try
        {
          this.dialog.loadTask.cancel(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        this.dialog.listener.onFinish();
      }
    }
    else if (this.dialog.listener != null)
    {
      try
      {
        this.dialog.loadTask.cancel(true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.dialog.listener.onFinish();
    }
  }
}
