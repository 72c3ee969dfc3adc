/*
 * Light-grey vertical list that fills itself with item rows. The constructor starts a
 * LoadItemsTask and publishes its RefreshHandler in the static sharedHandler. After that,
 * refresh() called from anywhere posts a message that clears the list and reloads it. Each new
 * list overwrites sharedHandler, so only the most recently built list gets refreshed.
 */
package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.LinearLayout;

public final class ItemListView extends LinearLayout {

    private final RefreshHandler handler;
    public volatile AsyncTask loadTask;
    public static volatile Handler sharedHandler;
    final Context context;
    final String title;

    public ItemListView(final Context context, final String title) {
        super(context);
        this.handler = new RefreshHandler(this);
        this.context = context;
        this.title = title;
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.setBackgroundColor(Color.rgb(230, 230, 230));
        this.setPadding(scaleDimension(21), scaleDimension(10), scaleDimension(21), 0);
        // The running task is kept in loadTask so MainPanel.dismiss can cancel it.
        this.loadTask = (new LoadItemsTask(this)).execute(new Boolean[]{true});
        ItemListView.sharedHandler = this.handler;
    }

    /**
     * Maps a size given for a 720-pixel-wide design onto the real screen width. For example, 21 on
     * a 1080-pixel screen gives round(31.5) = 32. When the width is unknown (0 or less), it uses
     * density times size / 2, which is integer division, so 21 becomes 10 dp.
     */
    final int scaleDimension(final int size) {
        final int screenWidth = RecommendManager.getActualScreenWidth();
        return (screenWidth > 0) ? Math
                .round((screenWidth * size) / 720.0f)
                : ((int) ((this.context.getResources()
                .getDisplayMetrics().density * (size / 2)) + 0.5f));
    }

    public static void refresh() {
        if (ItemListView.sharedHandler != null) {
            // The message content is irrelevant because RefreshHandler reloads on any message. A
            // null handler, as left by MainPanel.dismiss, makes this a no-op.
            ItemListView.sharedHandler.sendEmptyMessage(0);
        }
    }
}
