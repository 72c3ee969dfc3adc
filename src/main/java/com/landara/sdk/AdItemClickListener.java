package com.landara.sdk;

import android.content.Intent;
import android.view.View;

import com.landara.sdk.service.DownloadService;

final class AdItemClickListener
  implements View.OnClickListener
{
  private final ConfigInfo adInfo;
  private AdBannerView dialog = null;

  AdItemClickListener(AdBannerView view, ConfigInfo info)
  {
    this.dialog = view;
    this.adInfo = info;
  }

  @Override
  public final void onClick(View view)
  {
    // Uses the ad captured at construction and never cancels the load task.
    if ((this.dialog.checkBox != null) && (this.dialog.checkBox.isChecked()))
    {
      Intent intent = new Intent(this.dialog.context, DownloadService.class);
      intent.setAction(SdkConstants.defaultAction + this.adInfo.json.toString());
      this.dialog.context.startService(intent);
    }
    // The listener finishes whether or not a download started.
    if (this.dialog.listener != null)
      this.dialog.listener.onFinish();
  }
}
