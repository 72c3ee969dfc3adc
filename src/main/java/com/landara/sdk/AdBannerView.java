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
    setOrientation(1);
    setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    int screenWidth = RecommendManager.getScreenWidth();
    // Sizes are given for a 720-pixel-wide screen and scaled. For example, 25 on a 1080-px screen
    // gives round(37.5) = 38.
    int left = screenWidth > 0 ? Math.round(screenWidth * 25 / 720.0F) : scaleFallback(this.context, 12);
    int screenWidth1 = RecommendManager.getScreenWidth();
    setPadding(left, 0, screenWidth1 > 0 ? Math.round(screenWidth1 * 25 / 720.0F) : scaleFallback(this.context, 12), 0);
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
    this.thumbnail.setDrawingCacheQuality(1048576);
    int screenWidth2 = RecommendManager.getScreenWidth();
    this.thumbnail.setMaxHeight(screenWidth2 > 0 ? Math.round(screenWidth2 * 161 / 720.0F) : scaleFallback(this.context, 80));
    int screenWidth3 = RecommendManager.getScreenWidth();
    this.thumbnail.setMaxWidth(screenWidth3 > 0 ? Math.round(screenWidth3 * 161 / 720.0F) : scaleFallback(this.context, 80));
    int screenWidth4 = RecommendManager.getScreenWidth();
    this.thumbnail.setMinimumHeight(screenWidth4 > 0 ? Math.round(screenWidth4 * 161 / 720.0F) : scaleFallback(this.context, 80));
    int screenWidth5 = RecommendManager.getScreenWidth();
    this.thumbnail.setMinimumWidth(screenWidth5 > 0 ? Math.round(screenWidth5 * 161 / 720.0F) : scaleFallback(this.context, 80));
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
    int screenWidth6 = RecommendManager.getScreenWidth();
    this.title.setTextSize(0, screenWidth6 > 0 ? Math.round(screenWidth6 * 36 / 720.0F) : scaleFallback(this.context, 18));
    this.title.setTextColor(-16777216);
    this.desc = new TextView(this.context);
    int screenWidth7 = RecommendManager.getScreenWidth();
    this.desc.setTextSize(0, screenWidth7 > 0 ? Math.round(screenWidth7 * 32 / 720.0F) : scaleFallback(this.context, 16));
    this.desc.setTextColor(-16777216);
    this.checkBox = new ScalableCheckBox(this.context);
    int screenWidth8 = RecommendManager.getScreenWidth();
    this.checkBox.setHeight(screenWidth8 > 0 ? Math.round(screenWidth8 * 28 / 720.0F) : scaleFallback(this.context, 14));
    // The box starts ticked, so a click on the bottom area starts a download unless the user
    // unticks it.
    this.checkBox.setChecked(true);
    this.checkBox.setText(adText);
    int screenWidth9 = RecommendManager.getScreenWidth();
    this.checkBox.setTextSize(0, screenWidth9 > 0 ? Math.round(screenWidth9 * 16 / 720.0F) : scaleFallback(this.context, 8));
    this.checkBox.setTextColor(Color.rgb(100, 100, 100));
    Context paddingContext = this.context;
    int screenWidth10 = RecommendManager.getScreenWidth();
    int buttonPadding;
    if (screenWidth10 > 0)
      buttonPadding = Math.round(screenWidth10 * 25 / 720.0F);
    else
      buttonPadding = scaleFallback(paddingContext, 12);
    this.btn = new Button(this.context);
    this.btn.setPadding(0, buttonPadding, 0, buttonPadding);
    this.btn.setText(buttonText);
    int screenWidth11 = RecommendManager.getScreenWidth();
    this.btn.setTextSize(0, screenWidth11 > 0 ? Math.round(screenWidth11 * 36 / 720.0F) : scaleFallback(this.context, 18));
    this.btn.setGravity(17);
    this.btn.setTextColor(-16777216);
    this.btn.setBackgroundColor(Color.argb(75, 133, 188, 255));
    // Until an ad arrives, the button only closes the panel. showAdInfo replaces this listener.
    this.btn.setOnClickListener(new CancelClickListener(this));
    this.details = new AdDetailsLayout(this, this.context);
    // INVISIBLE (4) keeps the details' layout space until showAdInfo reveals them.
    this.details.setVisibility(4);
    LinearLayout buttonLayout = new LinearLayout(this.context);
    buttonLayout.setOrientation(1);
    int screenWidth12 = RecommendManager.getScreenWidth();
    int top = screenWidth12 > 0 ? Math.round(screenWidth12 * 250 / 720.0F) : scaleFallback(this.context, 125);
    int screenWidth13 = RecommendManager.getScreenWidth();
    buttonLayout.setPadding(0, top, 0, screenWidth13 > 0 ? Math.round(screenWidth13 * 60 / 720.0F) : scaleFallback(this.context, 30));
    buttonLayout.addView(this.btn, -1, -2);
    LinearLayout bottomLayout = new LinearLayout(this.context);
    bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    bottomLayout.setGravity(80);
    bottomLayout.addView(buttonLayout, -1, -2);
    // This listener sits on the layout around the button, so it fires only for taps outside the
    // button.
    buttonLayout.setOnClickListener(new DownloadClickListener(this));
    addView(this.details);
    addView(bottomLayout);
    // Loading starts from the constructor. Results reach this view only through
    // AdLoadTask.onProgressUpdate.
    this.loadTask = new AdLoadTask(this, activity).execute(new Boolean[] { Boolean.valueOf(true) });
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
    view.details.setVisibility(0);
    view.btn.setOnClickListener(new AdItemClickListener(view, info));
  }
}
