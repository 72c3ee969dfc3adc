package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

/**
 * One item row: icon column, a name with an action button, and a description under it.
 */
final class ItemRowView extends LinearLayout {

    private static final short[] encodedChars = {85, -85, 61, -30, -5606, -5606, -5606, -5606, 22327, 2732, 5974,
            11148, 11148, -22326};
    private static int seed = 95;
    private ItemListView owner;

    // Decodes a string from the encoded character table.
    private static String decode(final int start, final int base, final int offset) {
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
        // 161/720 of the width, e.g. 242 px at 1080. Used as both the icon size and its layout
        // cell.
        final int scale = scale(0xa1);
        final ImageView imageView = new ImageView(context);
        final TextView textView = new TextView(context);
        final TextView textView2 = new TextView(context);
        final Button button = new Button(context);
        imageView.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        imageView.setMaxHeight(scale);
        imageView.setMaxWidth(scale);
        imageView.setMinimumHeight(scale);
        imageView.setMinimumWidth(scale);
        try {
            // Shows a placeholder right away. ImageLoadTask may replace it later.
            imageView.setImageBitmap(RecommendManager.getLargeIcon());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        textView.setTextSize(0, scale(0x32));
        textView.setTextColor(Color.rgb(35, 35, 35));
        textView2.setTextSize(0, scale(0x19));
        textView2.setTextColor(Color.rgb(35, 35, 35));
        // Three states: installed, download already pending (button disabled), or available.
        if (RecommendManager.isItemInstalled(context, configInfo)) {
            final int start = seed & 3;
            // With seed 95, start is 3, so the label has 2 chars.
            button.setText(decode(start, start | 0x5b58, seed & 5));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(16, 209, 28));
        } else if (DownloadNotifier.hasTask(configInfo.appId)) {
            // With seed 95 this is decode(2, 19933, 7), which gives 3 chars read from entries 12
            // and 13.
            button.setText(decode(seed & 2, 19933, seed & 7));
            button.setTextColor(Color.rgb(131, 131, 131));
            button.setBackgroundColor(Color.rgb(226, 226, 226));
            button.setEnabled(false);
        } else {
            button.setText(decode(seed & 3, 19933, seed & 6));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(81, 183, 241));
        }
        button.setWidth(this.scale(0x6f));
        button.setHeight(this.scale(0x38));
        button.setTextSize(0, this.scale(0x1a));
        button.setTextColor(button.isEnabled() ? Color.WHITE : Color.rgb(131, 131, 131));
        button.setPadding(0, 0, 0, 0);
        // The listener is attached in every state. A disabled button simply ignores clicks.
        button.setOnClickListener(new RowDownloadClickListener(this, context, configInfo, button));
        final LinearLayout nLayoutName = new LinearLayout(context);
        nLayoutName.setOrientation(1);
        nLayoutName.setGravity(Gravity.TOP);
        nLayoutName.setPadding(0, this.scale(0x1e), 0, 0);
        nLayoutName.addView((View) textView);
        nLayoutName.addView(new SpacerView(context, -1, this.scale(3)));
        final LinearLayout nLayoutButton = new LinearLayout(context);
        nLayoutButton.setOrientation(1);
        nLayoutButton.setGravity(Gravity.TOP);
        nLayoutButton.setPadding(0, this.scale(0x22), 0, 0);
        nLayoutButton.addView((View) button);
        // The name cell gets the width minus 391/720 of it, e.g. 329 px on a 720 px screen.
        final int nameWidth = RecommendManager.getActualScreenWidth() - this.scale(0x187);
        final LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(0);
        headerRow.setLayoutParams(new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerRow.setGravity(Gravity.TOP);
        headerRow.setPadding(0, 0, 0, 0);
        headerRow.addView((View) nLayoutName, nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerRow.addView((View) nLayoutButton);
        // The description gets the width minus 276/720 of it, e.g. 444 px at 720.
        final int descriptionWidth = RecommendManager.getActualScreenWidth() - this.scale(0x114);
        final LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(1);
        textColumn.addView((View) headerRow);
        textColumn.addView(new SpacerView(context, -1, this.scale(0xd)));
        textColumn.addView((View) textView2, descriptionWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        final View leadingView = new View(context);
        leadingView.setLayoutParams(new LayoutParams(this.scale(0x17), -1));
        leadingView.setBackgroundColor(Color.WHITE);
        final View trailingView = new View(context);
        trailingView.setLayoutParams(new LayoutParams(this.scale(0x17), -1));
        trailingView.setBackgroundColor(Color.WHITE);
        final View topView = new View(context);
        topView.setLayoutParams(new LayoutParams(this.scale(0x1e), this.scale(0x1e)));
        topView.setBackgroundColor(Color.WHITE);
        final View bottomView = new View(context);
        bottomView.setLayoutParams(new LayoutParams(this.scale(0x20), this.scale(0x20)));
        bottomView.setBackgroundColor(Color.WHITE);
        final LinearLayout nLayoutIcon = new LinearLayout(context);
        nLayoutIcon.setOrientation(1);
        nLayoutIcon.setPadding(0, 0, 0, 0);
        nLayoutIcon.addView((View) topView);
        // Added with explicit size, so the icon cell stays square at the scaled size.
        nLayoutIcon.addView((View) imageView, scale, scale);
        nLayoutIcon.addView((View) bottomView);
        this.addView((View) leadingView);
        this.addView((View) nLayoutIcon);
        this.addView((View) trailingView);
        this.addView((View) textColumn, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        try {
            // Shorten the name until it fits the available width.
            String name = StringUtils.truncate(configInfo.appName, 0, 14);
            if ((name == null ? 0 : name.length()) > 6) {
                // Tries dropping 0, 1, 2… trailing chars and keeps the first length that fits. It
                // never goes below 7 chars. If nothing fits, the name keeps its full (already
                // capped) length.
                for (int cut = 0; cut < name.length() - 6; cut++) {
                    if ((int) textView.getPaint().measureText(name, 0, name.length() - cut) <= nameWidth) {
                        name = name.substring(0, name.length() - cut);
                        break;
                    }
                }
            }
            textView.setText(name);
            // Shorten the description to two lines, appending a suffix when cut.
            String description = StringUtils.truncate(configInfo.description, 0, 66);
            if ((description == null ? 0 : description.length()) > 32) {
                // Width of the 5-char suffix, reserved so the appended text still fits.
                final int suffixWidth = (int) textView2.getPaint().measureText(decode(0, 0, 1), 0, 5);
                // Fits the text into two lines' width minus the suffix. It never cuts below 28
                // chars. Texts of 32 chars or fewer are left as they are.
                for (int cut = 0; cut < description.length() - 27; cut++) {
                    if ((int) textView2.getPaint().measureText(description, 0, description.length() - cut)
                            <= (descriptionWidth << 1) - suffixWidth) {
                        description = description.substring(0, description.length() - cut);
                        // The suffix is appended only when something was actually cut.
                        if (cut > 0) {
                            final StringBuilder builder = new StringBuilder(String.valueOf(description));
                            final int start = seed & 2;
                            // With seed 95, start is 2 and offset is 0, so this is decode(2, 0,
                            // -1): 3 chars read from entries 4 and 5.
                            final int offset = start - 2;
                            description = builder.append(decode(start, offset, offset - 1)).toString();
                        }
                        break;
                    }
                }
            }
            textView2.setText(description);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each row loads its own icon in the background.
        new ImageLoadTask(this, configInfo, imageView).execute(new Boolean[]{true});
    }

    /**
     * 720 px design scale. The fallback uses half the size in dp, truncated, e.g. 0x17 (23)
     * becomes 11.
     */
    private int scale(final int size) {
        final int screenWidth = RecommendManager.getActualScreenWidth();
        return (screenWidth > 0) ? Math
                .round((screenWidth * size) / 720.0f)
                : ((int) ((this.owner.context.getResources()
                .getDisplayMetrics().density * (size / 2)) + 0.5f));
    }
}
