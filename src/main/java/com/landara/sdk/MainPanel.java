/*
 * Top-level panel for LandaRaActivity: a grey bar with one right-aligned footer button, above a
 * scrolling ItemListView. Every size is computed from a 720-pixel design width, with a
 * density-based fallback at half the value when the screen width is unknown. Clicking the footer
 * button calls dismiss(). That stops list refreshes, cancels the running load and finishes through
 * the controller. The title and the footer label are decoded from the static character table.
 */
package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landara.sdk.activity.LandaRaActivity;

public final class MainPanel extends LinearLayout {

    /**
     * Must stay declared above title and extraText. Static initializers run in textual order, so
     * moving it below them would make decode see a null table.
     */
    private static final short[] encodedChars = {107, -93, -94, -9, 3890, 3902, 3818, 3938, 3898, 3887, 3876, 3894,
            3890, 3889, 3870, 3905, 3886, 3816, 3939, 3890, -11991, 7113, 9667, -593, 11991};
    private static int seed = 245;
    /**
     * dismiss() acts only when this is non-null.
     */
    public final Finishable controller;
    public ItemListView itemList;
    /**
     * Decoded once when the class is initialized. With extra 5 it has 11 chars.
     */
    private static volatile String title = decode(5, -28787, 5);
    private static volatile String extraText = decode(8, -28769, 1);
    private final Context context;

    public MainPanel(final LandaRaActivity activity, final RecommendListFinisher finisher) {
        super(activity);
        this.context = activity;
        this.controller = finisher;
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.setBackgroundColor(Color.rgb(230, 230, 230));
        Button footerButton = new Button(this.context);
        footerButton.setBackgroundColor(Color.WHITE);
        // Footer size is 224 × 70 design units. The fallbacks, 112 and 35 dp, are half those
        // numbers.
        int screenWidth = RecommendManager.getActualScreenWidth();
        if (screenWidth > 0) {
            footerButton.setWidth(Math.round((224 * screenWidth) / 720.0f));
        } else {
            footerButton.setWidth((int) ((this.context.getResources().getDisplayMetrics().density * 112) + 0.5f));
        }
        screenWidth = RecommendManager.getActualScreenWidth();
        if (screenWidth > 0) {
            footerButton.setHeight(Math.round((70 * screenWidth) / 720.0f));
        } else {
            footerButton.setHeight((int) ((this.context.getResources().getDisplayMetrics().density * 35) + 0.5f));
        }
        footerButton.setPadding(0, 0, 0, 0);
        // decode(0, 0, 0) gives a 6-char label.
        footerButton.setText(decode(0, 0, 0));
        footerButton.setTextColor(Color.rgb(35, 35, 35));
        screenWidth = RecommendManager.getActualScreenWidth();
        if (screenWidth > 0) {
            // The unit is pixels, so the scaled value is not multiplied by density again.
            footerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Math.round((26 * screenWidth) / 720.0f));
        } else {
            footerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) ((this.context.getResources().getDisplayMetrics().density * 13) + 0.5f));
        }
        footerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final LinearLayout buttonBar = new LinearLayout(this.context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        screenWidth = RecommendManager.getActualScreenWidth();
        // Bar padding is 21 on the left, top and right and 11 at the bottom. The fallbacks are 10,
        // 10, 10 and 5 dp.
        final int paddingLeft = (screenWidth > 0) ? Math
                .round((21 * screenWidth) / 720.0f) : ((int) ((this.context
                .getResources().getDisplayMetrics().density * 10) + 0.5f));
        screenWidth = RecommendManager.getActualScreenWidth();
        final int paddingTop = (screenWidth > 0) ? Math
                .round((21 * screenWidth) / 720.0f) : ((int) ((this.context
                .getResources().getDisplayMetrics().density * 10) + 0.5f));
        screenWidth = RecommendManager.getActualScreenWidth();
        final int paddingRight = (screenWidth > 0) ? Math
                .round((21 * screenWidth) / 720.0f) : ((int) ((this.context
                .getResources().getDisplayMetrics().density * 10) + 0.5f));
        screenWidth = RecommendManager.getActualScreenWidth();
        final int paddingBottom = (screenWidth > 0) ? Math
                .round((11 * screenWidth) / 720.0f) : ((int) ((this.context
                .getResources().getDisplayMetrics().density * 5) + 0.5f));
        buttonBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Pushes the single footer button to the right edge.
        buttonBar.setGravity(Gravity.RIGHT);
        buttonBar.setBackgroundColor(Color.rgb(230, 230, 230));
        buttonBar.addView(footerButton);
        // The title travels into each item as its origin and into the stats report as the
        // origin.
        itemList = new ItemListView(this.context, title);
        // The list is wrapped in a ScrollView because rows are only appended and the list can grow
        // taller than the screen.
        final ScrollView verticalScrollView = new ScrollView(this.context);
        verticalScrollView.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        verticalScrollView.addView(itemList);
        footerButton.setOnClickListener(new PanelClickListener(this));
        // Adding the bar first keeps it fixed above the scrolling list.
        this.addView(buttonBar);
        this.addView(verticalScrollView);
    }

    // Decodes a string from the encoded character table.
    private static String decode(final int start, final int offset, final int extra) {
        // The result has extra + 6 chars. The first is -28672 - offset, and each later char adds
        // the next table entry minus 3887. Entries are read starting at 20 - start * 2.
        final int length = extra + 6;
        int index = 19 - start * 2;
        int value = -28672 - offset;
        final short[] chars = encodedChars;
        final char[] result = new char[length];
        final int last = length - 1;
        int pos;
        if (chars == null) {
            pos = 0;
            value = value + last - 3887;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            result[pos] = (char) value;
            if (pos == last) {
                return new String(result);
            }
            final short delta = chars[index];
            pos++;
            value = delta + value - 3887;
        }
    }

    /**
     * Clears sharedHandler before cancelling, so a refresh() that arrives meanwhile cannot start a
     * new load. If cancelling throws, for example because loadTask is null, the exception is
     * printed and finish() still runs.
     */
    public final void dismiss() {
        if (this.controller != null) {
            try {
                ItemListView.sharedHandler = null;
                this.itemList.loadTask.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.controller.finish();
        }
    }

}
