/*
 * Asks RecommendManager for the next item in the background, but only while
 * RecommendManager.isActive() holds. If an item comes back, it starts LandaRaActivity on the UI
 * thread. The item only decides whether the launch happens; the intent carries no data from it.
 * Both the extra's key and its value are built by decode from the static byte table.
 */
package com.landara.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.landara.sdk.activity.LandaRaActivity;

/**
 * Picks the next item in the background, then opens LandaRaActivity with one extra.
 */
final class LaunchTask extends AsyncTask {

    private static final byte[] encodedBytes;
    private static int seed = 0x99;
    private final Context context;

    static {
        encodedBytes = new byte[]{18, -73, 85, -16, 13, -13, -6, 0, 4, -10, -12};
    }

    LaunchTask(final Context context) {
        this.context = context;
    }

    // Decodes a string from the encoded byte table.
    private static String decode(final int start, final int base, final int offset) {
        int value = base * 13 + 103;
        final int length = 5 - start;
        int index = offset * 4 + 4;
        final byte[] bytes = encodedBytes;
        final byte[] result = new byte[length];
        final int last = length - 1;
        int pos;
        if (bytes == null) {
            index++;
            value = value + last + 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            result[pos] = (byte) value;
            final int next = pos + 1;
            if (pos == last) {
                return new String(result, 0);
            }
            final byte delta = bytes[index];
            index++;
            value = delta + value + 1;
            pos = next;
        }
    }

    /**
     * Returns null when inactive or on any exception, which makes onPostExecute do nothing.
     */
    private ConfigInfo loadItem() {
        try {
            if (RecommendManager.isActive()) {
                return RecommendManager.getNextItem(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        return this.loadItem();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final ConfigInfo configInfo = (ConfigInfo) o;
        if (configInfo != null) {
            try {
                final Intent intent = new Intent();
                // seed 0x99 & 7 is 1, so the key is decode(1, 1, 1), 4 bytes long.
                final int i = seed & 7;
                final String key = decode(i, i, i);
                final byte marker = encodedBytes[7];
                // The value is decoded using table entry 7 as all three arguments.
                intent.putExtra(key, decode(marker, marker, marker));
                intent.setClass(this.context, LandaRaActivity.class);
                this.context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
