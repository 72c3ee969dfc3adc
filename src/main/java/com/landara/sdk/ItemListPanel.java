package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landara.sdk.activity.LandaRaActivity;

/**
 * Full-screen panel with a header close button over a scrolling ItemListView.
 */
public final class ItemListPanel extends LinearLayout
{
  private static final short[] encodedChars = { 46, -38, -42, -80, -3884, -3897, -3888, -3816, -3939, -3890, -3890, -3902, -3818, -3938, -3898, -3887, 11991, -7113, -9667, 593, -11991 };
  private static int seed = 6;
  /**
   * Runs before the static block below. seed must already be 6 there, giving decodeString(1, 0, 1)
   * for message.
   */
  private static volatile String tag = decodeString(1, 11, 2);
  static volatile String message;
  private final Context context;
  public final Finishable listener;
  public ItemListView listView;

  static
  {
    int i = seed - 5;
    int i1 = i - 1;
    message = decodeString(i, i1, i1 + 1);
  }

  public ItemListPanel(LandaRaActivity activity, ActivityFinisher finishListener)
  {
    super(activity);
    this.context = activity;
    this.listener = finishListener;
    setOrientation(VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    setBackgroundColor(Color.rgb(230, 230, 230));
    Button button = new Button(this.context);
    button.setBackgroundColor(Color.WHITE);
    // With the screen width unknown, this falls back to density-scaled dp. For example, 112 dp at
    // density 2.0 gives (int)(224 + 0.5) = 224 px. At 1080 px wide, 224 design units give 336 px.
    button.setWidth(AdBannerView.scaleDp(this.context, 224));
    button.setHeight(AdBannerView.scaleDp(this.context, 70));
    button.setPadding(0, 0, 0, 0);
    button.setText(decodeString(0, -28769, 0));
    button.setTextColor(Color.rgb(35, 35, 35));
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdBannerView.scaleDp(this.context, 26));
    button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    LinearLayout headerLayout = new LinearLayout(this.context);
    headerLayout.setOrientation(HORIZONTAL);
    headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    headerLayout.setPadding(AdBannerView.scaleDp(this.context, 21), AdBannerView.scaleDp(this.context, 21), 0, AdBannerView.scaleDp(this.context, 11));
    headerLayout.setGravity(Gravity.LEFT);
    headerLayout.setBackgroundColor(Color.rgb(230, 230, 230));
    headerLayout.addView(button);
    this.listView = new ItemListView(this.context, tag);
    ScrollView scrollView = new ScrollView(this.context);
    scrollView.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    scrollView.addView(this.listView);
    // The close listener reads listView.loadTask, so it must be attached only after listView
    // exists.
    button.setOnClickListener(new DialogCloseListener(this));
    addView(headerLayout);
    addView(scrollView);
  }

  // Decodes a string from the encoded char table.
  private static String decodeString(int lengthKey, int valueKey, int indexKey)
  {
    // For tag, decodeString(1, 11, 2) gives length 7 and reads entries 4 through 9. Keys must keep
    // the reads inside the table.
    int index = 16 - 6 * indexKey;
    int length = 6 + lengthKey;
    int value = 97 + valueKey;
    short[] source = encodedChars;
    char[] out = new char[length];
    int last = length - 1;
    int i = 0;
    if (source == null)
    {
      index++;
      value = last - value - 3887;
    }
    while (true)
    {
      out[i] = (char)value;
      int next = i + 1;
      if (i == last)
        return new String(out);
      short s = source[index];
      index++;
      value = value - s - 3887;
      i = next;
    }
  }
}
