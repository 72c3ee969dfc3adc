package com.landara.sdk;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal strip holding one full-width view of the given color and height.
 */
public final class SpacerView extends LinearLayout {

    public SpacerView(final Context context, final int color, final int height) {
        super(context);
        this.setOrientation(HORIZONTAL);
        final View view = new View(context);
        view.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, height));
        view.setBackgroundColor(color);
        this.addView(view);
    }
}
