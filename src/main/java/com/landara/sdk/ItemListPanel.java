package com.landara.sdk;

import android.content.Context;
import android.graphics.Color;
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
    setOrientation(1);
    setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    setBackgroundColor(Color.rgb(230, 230, 230));
    Button button = new Button(this.context);
    button.setBackgroundColor(-1);
    int screenWidth = RecommendManager.getScreenWidth();
    // With the screen width unknown, this falls back to density-scaled dp. For example, 112 dp at
    // density 2.0 gives (int)(224 + 0.5) = 224 px. At 1080 px wide, 224 design units give 336 px.
    button.setWidth(screenWidth > 0 ? Math.round(224 * screenWidth / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 112 + 0.5F));
    int screenWidth1 = RecommendManager.getScreenWidth();
    button.setHeight(screenWidth1 > 0 ? Math.round(70 * screenWidth1 / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 35 + 0.5F));
    button.setPadding(0, 0, 0, 0);
    button.setText(decodeString(0, -28769, 0));
    button.setTextColor(Color.rgb(35, 35, 35));
    int screenWidth2 = RecommendManager.getScreenWidth();
    button.setTextSize(0, screenWidth2 > 0 ? Math.round(26 * screenWidth2 / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 13 + 0.5F));
    button.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    LinearLayout headerLayout = new LinearLayout(this.context);
    headerLayout.setOrientation(0);
    headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    int screenWidth3 = RecommendManager.getScreenWidth();
    int left = screenWidth3 > 0 ? Math.round(21 * screenWidth3 / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 10 + 0.5F);
    int screenWidth4 = RecommendManager.getScreenWidth();
    int top = screenWidth4 > 0 ? Math.round(21 * screenWidth4 / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 10 + 0.5F);
    int screenWidth5 = RecommendManager.getScreenWidth();
    headerLayout.setPadding(left, top, 0, screenWidth5 > 0 ? Math.round(11 * screenWidth5 / 720.0F)
        : (int)(this.context.getResources().getDisplayMetrics().density * 5 + 0.5F));
    headerLayout.setGravity(3);
    headerLayout.setBackgroundColor(Color.rgb(230, 230, 230));
    headerLayout.addView(button);
    this.listView = new ItemListView(this.context, tag);
    ScrollView scrollView = new ScrollView(this.context);
    // 33554432 is 0x02000000, View.SCROLLBARS_OUTSIDE_OVERLAY.
    scrollView.setScrollBarStyle(33554432);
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
