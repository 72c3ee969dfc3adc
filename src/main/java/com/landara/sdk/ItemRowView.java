/*
 * Builds one white row for an item: an icon column, a name line, an action button and a two-line
 * description, all sized in 720-design units. The button has one of three states, chosen from
 * whether the item is installed or already has a download task. Its label comes from decode over
 * the static character table. Name and description are shortened by measuring text against the
 * widths left beside the icon. After layout, an ImageLoadTask replaces the placeholder icon.
 */
package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

final class ItemRowView extends LinearLayout {

    private static final short[] encodedChars = {85, -85, 61, -30, -5606, -5606, -5606, -5606, 22327, 2732, 5974,
            11148, 11148, -22326};
    /**
     * Only read in this class. With 95 the masks below give 3, 5, 2, 7 and 6, which fixes the
     * length and start of each decoded label.
     */
    private static int seed = 95;
    private ItemListView owner;

    // Decodes a string from the encoded character table.
    private static String decode(final int start, final int base, final int offset) {
        // The result has 5 - start chars. The first is base + 46, and each later char adds the
        // next table entry plus 5606. Entries are read starting at offset + 5. A null table skips
        // all reads and only changes the first char.
        final short[] chars = encodedChars;
        int index = offset + 4;
        final int length = 5 - start;
        int value = base + 46;
        final char[] result = new char[length];
        final int last = length - 1;
        int pos;
        if (chars == null) {
            pos = 0;
            value = index + last + 5606;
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
            value = delta + value + 5606;
        }
    }

    /**
     * Shared base for the public constructor: a full-width, wrap-height white row with children
     * aligned to the top.
     */
    private ItemRowView(final ItemListView owner,
                        final Context context) {
        super(context);
        this.owner = owner;
        this.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.TOP);
    }

    public ItemRowView(final ItemListView itemList, final Context context,
                       final ConfigInfo configInfo) {
        this(itemList, context);
        // Icon edge length, also used as the icon's min, max and added size so it stays square.
        final int scale = scale(161);
        final ImageView imageView = new ImageView(context);
        final TextView nameView = new TextView(context);
        final TextView descriptionView = new TextView(context);
        final Button button = new Button(context);
        imageView.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        imageView.setMaxHeight(scale);
        imageView.setMaxWidth(scale);
        imageView.setMinimumHeight(scale);
        imageView.setMinimumWidth(scale);
        try {
            // Placeholder icon that ImageLoadTask later replaces. A failure here only leaves the
            // view empty.
            imageView.setImageBitmap(RecommendManager.getLargeIcon());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(50));
        nameView.setTextColor(Color.rgb(35, 35, 35));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(25));
        descriptionView.setTextColor(Color.rgb(35, 35, 35));
        // Install state wins over a pending download. Only the pending-download state disables the
        // button.
        if (RecommendManager.isItemInstalled(context, configInfo)) {
            // With seed 95, start is 3, so the installed label has 5 - 3 = 2 chars.
            final int start = seed & 3;
            button.setText(decode(start, start | 0x5b58, seed & 5));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(16, 209, 28));
        } else if (DownloadNotifier.hasTask(configInfo.appId)) {
            button.setText(decode(seed & 2, 19933, seed & 7));
            button.setTextColor(Color.rgb(131, 131, 131));
            button.setBackgroundColor(Color.rgb(226, 226, 226));
            button.setEnabled(false);
        } else {
            button.setText(decode(seed & 3, 19933, seed & 6));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(81, 183, 241));
        }
        button.setWidth(this.scale(111));
        button.setHeight(this.scale(56));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scale(26));
        // Resets the text color from the enabled flag, which repeats what each branch set. Any
        // change to a branch color is overwritten here.
        button.setTextColor(button.isEnabled() ? Color.WHITE : Color.rgb(131, 131, 131));
        button.setPadding(0, 0, 0, 0);
        // The listener gets the button so it can relabel and disable it on click.
        button.setOnClickListener(new RowDownloadClickListener(this, context, configInfo, button));
        final LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(VERTICAL);
        nameLayout.setGravity(Gravity.TOP);
        nameLayout.setPadding(0, this.scale(30), 0, 0);
        nameLayout.addView(nameView);
        nameLayout.addView(new SpacerView(context, Color.WHITE, this.scale(3)));
        final LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(VERTICAL);
        buttonLayout.setGravity(Gravity.TOP);
        buttonLayout.setPadding(0, this.scale(34), 0, 0);
        buttonLayout.addView(button);
        // Width left for the name after the icon column, side gaps and button. It is also the
        // limit the name truncation below measures against.
        final int nameWidth = RecommendManager.getActualScreenWidth() - this.scale(391);
        final LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerRow.setGravity(Gravity.TOP);
        headerRow.setPadding(0, 0, 0, 0);
        headerRow.addView(nameLayout, nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow.addView(buttonLayout);
        // Description width, wider than the name width because no button sits beside it.
        final int descriptionWidth = RecommendManager.getActualScreenWidth() - this.scale(276);
        final LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        textColumn.addView(headerRow);
        textColumn.addView(new SpacerView(context, Color.WHITE, this.scale(13)));
        textColumn.addView(descriptionView, descriptionWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        final View leadingView = new View(context);
        leadingView.setLayoutParams(new LayoutParams(this.scale(23), LinearLayout.LayoutParams.FILL_PARENT));
        leadingView.setBackgroundColor(Color.WHITE);
        final View trailingView = new View(context);
        trailingView.setLayoutParams(new LayoutParams(this.scale(23), LinearLayout.LayoutParams.FILL_PARENT));
        trailingView.setBackgroundColor(Color.WHITE);
        final View topView = new View(context);
        topView.setLayoutParams(new LayoutParams(this.scale(30), this.scale(30)));
        topView.setBackgroundColor(Color.WHITE);
        final View bottomView = new View(context);
        bottomView.setLayoutParams(new LayoutParams(this.scale(32), this.scale(32)));
        bottomView.setBackgroundColor(Color.WHITE);
        final LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(VERTICAL);
        iconLayout.setPadding(0, 0, 0, 0);
        iconLayout.addView(topView);
        // The icon is placed between a 30-unit top gap and a 32-unit bottom gap.
        iconLayout.addView(imageView, scale, scale);
        iconLayout.addView(bottomView);
        // Child order gives the horizontal layout: gap, icon, gap, then the text column taking the
        // remaining width.
        this.addView(leadingView);
        this.addView(iconLayout);
        this.addView(trailingView);
        this.addView(textColumn, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        try {
            // Shorten the name until it fits the available width.
            String name = StringUtils.truncate(configInfo.appName, 0, 14);
            // Names of 6 chars or fewer are kept whole. Otherwise chars are dropped from the end
            // until the text fits nameWidth, keeping at least 7. A 14-char name tries 14, 13 …
            // down to 7 chars, and stays at 14 if none of them fits.
            if ((name == null ? 0 : name.length()) > 6) {
                for (int cut = 0; cut < name.length() - 6; cut++) {
                    if ((int) nameView.getPaint().measureText(name, 0, name.length() - cut) <= nameWidth) {
                        name = name.substring(0, name.length() - cut);
                        break;
                    }
                }
            }
            nameView.setText(name);
            // Shorten the description to two lines, appending a suffix when cut.
            String description = StringUtils.truncate(configInfo.description, 0, 66);
            if ((description == null ? 0 : description.length()) > 32) {
                // Width of the suffix text, reserved so a cut description plus suffix still fits
                // two lines.
                final int suffixWidth = (int) descriptionView.getPaint().measureText(decode(0, 0, 1), 0, 5);
                // At least 28 chars are kept. For a 66-char description the loop tries lengths 66
                // down to 28.
                for (int cut = 0; cut < description.length() - 27; cut++) {
                    if ((int) descriptionView.getPaint().measureText(description, 0, description.length() - cut)
                            <= (descriptionWidth << 1) - suffixWidth) {
                        description = description.substring(0, description.length() - cut);
                        // The suffix is added only when the text was actually cut. A description
                        // that fits unchanged (cut 0) gets none.
                        if (cut > 0) {
                            // With seed 95, start is 2 and offset 0, so the appended text has 5 -
                            // 2 = 3 chars.
                            final int start = seed & 2;
                            final int offset = start - 2;
                            description = description + decode(start, offset, offset - 1);
                        }
                        break;
                    }
                }
            }
            descriptionView.setText(description);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Started last, after the imageView is in the layout, so the loaded bitmap lands in a
        // visible view.
        new ImageLoadTask(this, configInfo, imageView).execute(new Boolean[]{true});
    }

    /**
     * 720 px design scale. The fallback uses half the size in dp, truncated, e.g. 23 becomes 11.
     */
    private int scale(final int size) {
        // Same formula as ItemListView.scaleDimension, except the density comes from the owner
        // list's context.
        final int screenWidth = RecommendManager.getActualScreenWidth();
        return (screenWidth > 0) ? Math
                .round((screenWidth * size) / 720.0f)
                : ((int) ((this.owner.context.getResources()
                .getDisplayMetrics().density * (size / 2)) + 0.5f));
    }
}
