package com.landara.sdk;

import android.view.View;

final class DialogCloseListener
  implements View.OnClickListener
{
  private ItemListPanel dialog;

  DialogCloseListener(ItemListPanel panel)
  {
    this.dialog = panel;
  }

  @Override
  public final void onClick(View view)
  {
    if (this.dialog.listener != null)
    {
      try
      {
        // The shared handler is cleared before cancelling, so it is cleared even if cancel throws.
        ItemListView.sharedHandler = null;
        this.dialog.listView.loadTask.cancel(true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.dialog.listener.onFinish();
    }
  }
}
