/*
 * Static bitmap helpers. scaleBitmap resizes a bitmap and works out a missing side from the
 * bitmap's own aspect ratio. getIconDrawable picks a drawable resource id by platform level and
 * loads it through the caller's resources. decodeString builds the resource name, type and package
 * strings from the byte table for the older-platform lookup.
 */
package com.landara.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

public final class BitmapUtils {

    private static final byte[] encodedStrings = {115, -86, -51, 80, 14, -17, 22, -22, 1, 10, -7, 18, -6, -15, 4, 5,
            -3, -2, 8, 13, -10, 14, -3, -6, -5};

    /**
     * Returns null only when both sides are zero or less. A side of zero or less is derived from
     * the other one: a 200x100 bitmap with width 50 and height 0 gives a height of 50/200*100 =
     * 25. The doubles are truncated when cast to int.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        if (width <= 0d && height <= 0d) {
            return null;
        }
        // keep the aspect ratio when one side is not given
        if (width <= 0d)
            width = bitmap.getWidth() * (height / bitmap.getHeight());
        if (height <= 0d)
            height = width / bitmap.getWidth() * bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height,
                true);
    }

    public static Drawable getIconDrawable(Context context) {
        int iconResource;
        Resources resources;
        // At level 10 or lower, the id is looked up by name in the system resources. Later levels
        // resolve the app theme's multiple-choice indicator attribute and take the resourceId it
        // points to.
        if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
            resources = Resources.getSystem();
            String resourceName = decodeString(-encodedStrings[17],
                    encodedStrings[18], encodedStrings[8] - 1);
            String resourceType = decodeString(encodedStrings[8] - 1,
                    -encodedStrings[13], encodedStrings[8]);
            String resourcePackage = decodeString(-encodedStrings[16],
                    -encodedStrings[16] - 3, -encodedStrings[17]);
            iconResource = resources.getIdentifier(resourceName, resourceType, resourcePackage);
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getApplicationContext()
                    .getTheme();
            theme.resolveAttribute(
                    android.R.attr.listChoiceIndicatorMultiple,
                    typedValue, true);
            iconResource = typedValue.resourceId;
        }
        return context.getResources().getDrawable(iconResource);
    }

    /**
     * Builds 9 - length one-byte chars. The first char is 100 - start, and each next one adds the
     * table byte at the current position, which starts at 19 - index. The String(bytes, 0)
     * constructor makes each char the byte's low eight bits with a zero high byte.
     */
    private static String decodeString(int start, int index, int length) {
        int value = 100 - start;
        byte[] data = encodedStrings;
        int size = 9 - length;
        int position = 19 - index;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int k = -1;
        if (data == null) {
            value = last + value;
            position++;
        }
        while (true) {
            k++;
            bytes[k] = (byte) value;
            if (k == last)
                return new String(bytes, 0);
            value += data[position];
            position++;
        }
    }
}
