/*
 * Single-layer LayerDrawable that reports its intrinsic width and height multiplied by scaleX and
 * scaleY. ScalableCheckBox sets both scales from outside to resize its button drawable.
 */
package com.landara.sdk;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class ScaledLayerDrawable extends LayerDrawable {


    float scaleX;
    float scaleY;

    /**
     * Both scales start at 1.0 whatever scale is passed; ScalableCheckBox.setHeight sets them
     * afterwards.
     */
    ScaledLayerDrawable(final Drawable drawable, final float scale) {
        this(drawable, 1.0f, 1.0f);
    }

    private ScaledLayerDrawable(final Drawable drawable, final float scaleX,
                                final float scaleY) {
        super(new Drawable[]{drawable});
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public final int getIntrinsicHeight() {
        // The product is truncated, so 41 at 1.5 reports 61, not 62.
        return (int) (super.getIntrinsicHeight() * this.scaleY);
    }

    @Override
    public final int getIntrinsicWidth() {
        return (int) (super.getIntrinsicWidth() * this.scaleX);
    }
}
