/*
 * Reloads the owning list for any message: it removes every row and starts a new LoadItemsTask.
 * The new task is stored in loadTask, so dismiss cancels the newest load. The no-argument Handler
 * constructor binds it to the looper of the thread that built the list.
 */
package com.landara.sdk;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    private ItemListView owner;

    RefreshHandler(final ItemListView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message message) {
        try {
            this.owner.removeAllViews();
            this.owner.loadTask = (new LoadItemsTask(this.owner)).execute(new Boolean[]{true});
            super.handleMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
