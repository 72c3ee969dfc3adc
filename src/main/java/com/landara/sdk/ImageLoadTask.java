/*
 * Fetches one item's icon off the UI thread and then shows it in the given ImageView.
 * doInBackground calls RecommendManager.loadIcon and turns the outcome into a Boolean.
 * onPostExecute runs on the UI thread. It decodes item.iconFile into the view only when that
 * Boolean is true and the file exists with more than one byte.
 */
package com.landara.sdk;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

final class ImageLoadTask extends AsyncTask {

    private final ConfigInfo item;
    private final ImageView imageView;
    private ItemRowView row;


    ImageLoadTask(final ItemRowView row, final ConfigInfo item, final ImageView imageView) {
        this.row = row;
        this.item = item;
        this.imageView = imageView;
    }

    /**
     * Returns false instead of throwing when loading fails, so onPostExecute receives the failure
     * as an ordinary result.
     */
    private Boolean downloadImage() {
        try {
            RecommendManager.loadIcon(item);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        return this.downloadImage();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean b = (Boolean) o;
        if (b != null && b.booleanValue()) {
            // A missing file, or one of zero or one byte, is skipped. The view keeps the
            // placeholder that ItemRowView set before starting this task.
            if (this.item.iconFile != null
                    && this.item.iconFile.exists()
                    && this.item.iconFile.length() > 1L) {
                try {
                    this.imageView.setImageBitmap(BitmapFactory
                            .decodeFile(this.item.iconFile
                                    .getAbsolutePath()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
