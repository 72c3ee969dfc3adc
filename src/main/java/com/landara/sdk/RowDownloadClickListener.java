/*
 * Handles a click on a row's button by asking DownloadService to start work for the item. The
 * item's whole JSON is appended to the intent action. If the item is not installed yet, the button
 * first gets a decoded 3-char label, turns grey and is disabled, which matches the
 * pending-download state ItemRowView shows. Installed items skip the relabel but still start the
 * service.
 */
package com.landara.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.landara.sdk.service.DownloadService;

final class RowDownloadClickListener implements View.OnClickListener {

    private static final short[] encodedChars = {32, 60, -106, 64, 16737, -16737};
    private final Context context;
    private final ConfigInfo item;
    private final Button button;
    private ItemRowView row;

    RowDownloadClickListener(final ItemRowView row, final Context context,
                             final ConfigInfo item, final Button button) {
        this.row = row;
        this.context = context;
        this.item = item;
        this.button = button;
    }

    @Override
    public final void onClick(final View view) {
        if (!RecommendManager.isItemInstalled(this.context, this.item)) {
            // Decode the button label from the encoded character table.
            final short[] chars = encodedChars;
            // Three chars: the first is 19979, and each later char adds table entries 4 and 5 in
            // turn, plus 17.
            final char[] label = new char[3];
            int index;
            int value;
            if (chars == null) {
                index = 4 + 1;
                value = 4 + 2 + 17;
            } else {
                index = 4;
                value = 19979;
            }
            for (int pos = 0; ; pos++) {
                label[pos] = (char) value;
                if (pos == 2) {
                    break;
                }
                value = chars[index] + value + 17;
                index++;
            }
            this.button.setText(new String(label));
            this.button.setTextColor(Color.rgb(131, 131, 131));
            this.button.setBackgroundColor(Color.rgb(226, 226, 226));
            this.button.setEnabled(false);
        }
        final Intent intent = new Intent(this.context, DownloadService.class);
        // The item travels inside the action string itself, concatenated after startAction, not as
        // an extra.
        intent.setAction(SdkConstants.startAction + item.json.toString());
        this.context.startService(intent);
    }
}
