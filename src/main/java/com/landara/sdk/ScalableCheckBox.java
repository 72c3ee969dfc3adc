/*
 * Check box whose button drawable follows the view's height. The icon's intrinsic height is
 * recorded as the base. setHeight then scales a ScaledLayerDrawable wrapper and the left padding
 * by pixels / base.
 */
package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

public final class ScalableCheckBox extends CheckBox {

    private float height;
    private int baseHeight;
    private int basePaddingLeft;
    private ScaledLayerDrawable scaledDrawable;

    ScalableCheckBox(final Context context) {
        // The application context is used for the view, not the caller's context.
        super(context.getApplicationContext());
        this.setBackgroundColor(Color.TRANSPARENT);
        final Drawable iconDrawable = BitmapUtils.getIconDrawable(context);
        this.height = iconDrawable.getIntrinsicHeight();
        // Integer copy of the icon height, used as the divisor in setHeight.
        this.baseHeight = (int) this.height;
        this.basePaddingLeft = this.getPaddingLeft();
        this.scaledDrawable = new ScaledLayerDrawable(iconDrawable, 1.0f);
        this.setButtonDrawable(this.scaledDrawable);
    }

    @Override
    public final void setHeight(final int pixels) {
        this.height = pixels;
        // For example, a base of 40 and setHeight(60) give 1.5, so the drawable reports 1.5 times
        // its size and the left padding grows by the same factor.
        final float factor = pixels / (float) this.baseHeight;
        this.scaledDrawable.scaleX = factor;
        this.scaledDrawable.scaleY = factor;
        // Top, right and bottom padding are reset to 0 on every call.
        this.setPadding((int) (factor * this.basePaddingLeft), 0, 0, 0);
        super.setHeight(pixels);
    }
}
