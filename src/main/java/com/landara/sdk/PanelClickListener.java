/*
 * Click listener that closes its panel through MainPanel.dismiss. That call does nothing when the
 * panel has no controller.
 */
package com.landara.sdk;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {

    private MainPanel panel;

    PanelClickListener(final MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(final View view) {
        this.panel.dismiss();
    }
}
