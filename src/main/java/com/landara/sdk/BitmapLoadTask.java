/*
 * Loads an icon bitmap off the main thread and puts it into one image view of a RemoteViews. The
 * background step calls RecommendManager.loadIcon with the config, decodes the file at
 * info.iconFile and scales it to a square. The result step then runs on the main thread and sets
 * that bitmap on the view with id imageViewId.
 */
package com.landara.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

final class BitmapLoadTask extends AsyncTask {

    private final ConfigInfo info;
    private final Context context;
    private final RemoteViews remoteViews;
    private final int imageViewId;

    BitmapLoadTask(ConfigInfo info, Context context, RemoteViews remoteViews, int imageViewId) {
        this.info = info;
        this.context = context;
        this.remoteViews = remoteViews;
        this.imageViewId = imageViewId;
    }

    /**
     * The side is 128 dp in pixels, rounded to the nearest pixel; for example, density 1.5 gives
     * 192.5, which the cast turns into 192. An exception from loading, decoding or scaling gives
     * null.
     */
    private Bitmap loadBitmap() {
        Bitmap scaled;
        try {
            RecommendManager.loadIcon(info);
            // resize to 128dp
            int size = (int) (0.5F + 128 * context.getResources().getDisplayMetrics().density);
            Bitmap bitmap = BitmapFactory.decodeFile(info.iconFile
                    .getAbsolutePath());
            scaled = BitmapUtils.scaleBitmap(bitmap, size, size);
        } catch (Exception e) {
            e.printStackTrace();
            scaled = null;
        }
        return scaled;
    }

    @Override
    protected final Object doInBackground(Object[] ignore) {
        return loadBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // After a failure the null bitmap is passed on as it is. Only the RemoteViews object
        // changes here; nothing in this class posts it again.
        remoteViews.setImageViewBitmap(imageViewId, bitmap);
    }
}
