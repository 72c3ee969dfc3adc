package com.landara.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landara.sdk.activity.LandaRaActivity;

/**
 * Full-screen ad panel with a gradient background, ad details, an opt-in checkbox and a bottom
 * button. It starts loading an ad as soon as it is built.
 */
public final class AdBannerView extends LinearLayout
{
  private static final short[] encodedChars = { 107, 51, 123, -121, 1985, 2728, 8616, -27400, 27400, 67, 12355, -5379, 24, 8846, 2836, 22783, 19590, -9715, 2087, 14416, 3636, -8765, 8616, -27124, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836, 2836 };
  private static int seed = 6;
  private static volatile String adText = decodeString(0, 1, 0);
  private static volatile String buttonText;
  ConfigInfo adInfo = null;
  Button btn;
  ScalableCheckBox checkBox;
  final Context context;
  TextView desc;
  AdDetailsLayout details;
  public Finishable listener = null;
  volatile AsyncTask loadTask;
  private final int size = 161;
  ImageView thumbnail;
  TextView title;

  static
  {
    // seed is 6 here, so this call is decodeString(1, 0, 1). seed is declared before adText, and
    // static initializers run in textual order.
    int i = seed - 5;
    int i1 = i - 1;
    buttonText = decodeString(i, i1, i1 + 1);
  }

  public AdBannerView(LandaRaActivity activity)
  {
    super(activity);
    this.context = activity;
    setOrientation(VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // Sizes are given for a 720-pixel-wide screen and scaled. For example, 25 on a 1080-px screen
    // gives round(37.5) = 38.
    setPadding(scaleDp(this.context, 25), 0, scaleDp(this.context, 25), 0);
    // The bitmap has the full screen size. createBitmap throws if either dimension is zero.
    Bitmap background = Bitmap.createBitmap(RecommendManager.getScreenWidth(), RecommendManager.getScreenHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(background);
    int[] colors = { Color.rgb(41, 169, 255), Color.rgb(146, 198, 255), Color.rgb(232, 242, 254) };
    LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, RecommendManager.getScreenHeight(), colors, null, Shader.TileMode.CLAMP);
    Paint paint = new Paint();
    paint.setShader(gradient);
    canvas.drawPaint(paint);
    setBackgroundDrawable(new BitmapDrawable(background));
    this.thumbnail = new ImageView(this.context);
    this.thumbnail.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
    this.thumbnail.setMaxHeight(scaleDp(this.context, this.size));
    this.thumbnail.setMaxWidth(scaleDp(this.context, this.size));
    this.thumbnail.setMinimumHeight(scaleDp(this.context, this.size));
    this.thumbnail.setMinimumWidth(scaleDp(this.context, this.size));
    // A failed icon load is only logged, so the panel still builds without an image.
    try
    {
      this.thumbnail.setImageBitmap(RecommendManager.getLargeIcon());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.title = new TextView(this.context);
    this.title.setTypeface(Typeface.DEFAULT_BOLD);
    this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(this.context, 36));
    this.title.setTextColor(Color.BLACK);
    this.desc = new TextView(this.context);
    this.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(this.context, 32));
    this.desc.setTextColor(Color.BLACK);
    this.checkBox = new ScalableCheckBox(this.context);
    this.checkBox.setHeight(scaleDp(this.context, 28));
    // The box starts ticked, so a click on the bottom area starts a download unless the user
    // unticks it.
    this.checkBox.setChecked(true);
    this.checkBox.setText(adText);
    this.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(this.context, 16));
    this.checkBox.setTextColor(Color.rgb(100, 100, 100));
    int buttonPadding = scaleDp(this.context, 25);
    this.btn = new Button(this.context);
    this.btn.setPadding(0, buttonPadding, 0, buttonPadding);
    this.btn.setText(buttonText);
    this.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDp(this.context, 36));
    this.btn.setGravity(Gravity.CENTER);
    this.btn.setTextColor(Color.BLACK);
    this.btn.setBackgroundColor(Color.argb(75, 133, 188, 255));
    // Until an ad arrives, the button only closes the panel. showAdInfo replaces this listener.
    this.btn.setOnClickListener(new CancelClickListener(this));
    this.details = new AdDetailsLayout(this, this.context);
    // INVISIBLE keeps the details' layout space until showAdInfo reveals them.
    this.details.setVisibility(INVISIBLE);
    LinearLayout buttonLayout = new LinearLayout(this.context);
    buttonLayout.setOrientation(VERTICAL);
    buttonLayout.setPadding(0, scaleDp(this.context, 250), 0, scaleDp(this.context, 60));
    buttonLayout.addView(this.btn, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout bottomLayout = new LinearLayout(this.context);
    bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    bottomLayout.setGravity(Gravity.BOTTOM);
    bottomLayout.addView(buttonLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // This listener sits on the layout around the button, so it fires only for taps outside the
    // button.
    buttonLayout.setOnClickListener(new DownloadClickListener(this));
    addView(this.details);
    addView(bottomLayout);
    // Loading starts from the constructor. Results reach this view only through
    // AdLoadTask.onProgressUpdate.
    this.loadTask = new AdLoadTask(this, activity).execute(new Boolean[] { true });
  }

  static int scaleDp(Context context, int value)
  {
    int screenWidth = RecommendManager.getScreenWidth();
    // For example, 161 on a 1440-px-wide screen gives 322.
    return screenWidth > 0 ? Math.round(screenWidth * value / 720.0F) : scaleFallback(context, value / 2);
  }

  // Decodes a string from the encoded char table.
  private static String decodeString(int indexKey, int lengthKey, int valueKey)
  {
    int value = 32 + valueKey * 25139;
    int length = 11 + lengthKey * 13;
    short[] source = encodedChars;
    int index = 13 - indexKey * 10;
    char[] out = new char[length];
    int i = 0;
    if (source == null)
      value = value + length - 2836;
    while (true)
    {
      out[i] = (char)value;
      i += 1;
      if (i == length)
        return new String(out);
      index++;
      value = source[index] + value - 2836;
    }
  }

  static void setThumbnail(AdBannerView view, Bitmap bitmap)
  {
    view.thumbnail.setImageBitmap(bitmap);
  }

  // With the screen width unknown, the value is taken as dp: 80 at density 2.0 gives 160 px.
  static int scaleFallback(Context context, int value)
  {
    return (int)(context.getResources().getDisplayMetrics().density * value + 0.5F);
  }

  /**
   * Must run on the UI thread. AdLoadTask calls it from onProgressUpdate.
   */
  static void showAdInfo(AdBannerView view, ConfigInfo info)
  {
    view.title.setText(info.appName);
    view.desc.setText(info.description);
    view.details.setVisibility(VISIBLE);
    view.btn.setOnClickListener(new AdItemClickListener(view, info));
  }
}
