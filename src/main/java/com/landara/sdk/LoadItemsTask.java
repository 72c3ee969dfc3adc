/*
 * Background loader that fetches the recommendation list and streams it into an ItemListView. Each
 * item is stamped with the list's title as its origin and then published one at a time.
 * onProgressUpdate runs on the UI thread and adds a row plus a grey spacer for each item. A stats
 * report with the same origin follows only after a non-empty list has been fully published.
 */
package com.landara.sdk;

import android.graphics.Color;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

final class LoadItemsTask extends AsyncTask {

    private ItemListView owner;

    LoadItemsTask(final ItemListView owner) {
        this.owner = owner;
    }

    /**
     * Returns true for an empty or null list and for success, and null on any exception. Nothing
     * reads the result, since onPostExecute is not overridden.
     */
    private Boolean loadItems() {
        try {
            final List list = RecommendManager.getRecommendList(this.owner.context);
            if (list == null || list.size() == 0) {
                return true;
            }
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final ConfigInfo configInfo = (ConfigInfo) iterator.next();
                // The origin is set before publishing, so each row is built from an item that
                // already carries it.
                configInfo.setOrigin(this.owner.title);
                publishProgress(new ConfigInfo[]{configInfo});
            }
            // Skipped when the list is empty, because of the early return above.
            StatsReporter.reportWithOrigin(R.tag,
                    this.owner.title);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        return this.loadItems();
    }

    @Override
    protected final void onProgressUpdate(final Object[] array) {
        final ConfigInfo[] items = (ConfigInfo[]) array;
        // Every published array here holds one item, so only element 0 is read.
        if (items == null) {
            return;
        }
        try {
            if (items.length == 0) {
                return;
            }
            final ConfigInfo configInfo = items[0];
            if (configInfo == null) {
                return;
            }
            // A row followed by a 21-unit spacer in the list's grey, which leaves grey gaps
            // between the white rows.
            this.owner.addView(new ItemRowView(this.owner,
                    this.owner.context, configInfo));
            this.owner.addView(new SpacerView(this.owner.context,
                    Color.rgb(230, 230, 230), this.owner.scaleDimension(21)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
