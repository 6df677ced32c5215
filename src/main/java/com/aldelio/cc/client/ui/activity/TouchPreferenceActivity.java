/*
 * Lets the user choose the Function for each of eleven tap areas. A display-sized preview bitmap
 * shows the grid of areas, each labelled with its current Function from AppSettings, inside an
 * ImageViewTouch with every gesture off. A single tap on an area opens a SelectEnumDialog for that
 * area's PreferenceKey and gives the key's ordinal as the dialog position. onEnumSelected turns
 * that ordinal back into the key, stores the choice and redraws the preview. The activity is
 * registered as an AppSettings listener from onCreate until onDestroy.
 */
package com.aldelio.cc.client.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.SelectableEnum;
import com.aldelio.cc.client.ui.component.imageview.ImageViewTouch;
import com.aldelio.cc.client.ui.component.imageview.ImageViewTouch.AnchorPosition;
import com.aldelio.cc.client.ui.component.imageview.ImageViewTouch.OnAreaTouchListener;
import com.aldelio.cc.client.ui.dialog.SelectEnumDialog;
import com.aldelio.cc.client.ui.dialog.SelectEnumDialog.OnEnumSelectedListener;
import com.aldelio.cc.client.util.CanvasTextUtils;
import com.aldelio.cc.client.util.DisplayUtils;

public class TouchPreferenceActivity extends FragmentActivity implements OnEnumSelectedListener, OnAreaTouchListener, AppSettings.SettingChangeListener
{
  private ImageViewTouch touchView;
  private ProgressBar loadingBar;
  /**
   * Screen size in pixels, read once in onCreate; both the bitmap size and every grid line come
   * from it.
   */
  private Point displaySize;

  private final Paint backgroundPaint = new Paint();
  private final Paint textPaint = new Paint();
  private final Paint gridPaint = new Paint();

  /**
   * Light blue shared by the grid lines and the label text.
   */
  private final int gridColor = Color.rgb(51, 181, 229);

  /**
   * The paints are set up here because they need no context; only the text size waits for
   * onCreate, where the screen density is known.
   */
  public TouchPreferenceActivity()
  {
    super();

    this.gridPaint.setColor(gridColor);
    this.gridPaint.setStyle(Style.STROKE);
    this.gridPaint.setStrokeWidth(3.0f);

    this.backgroundPaint.setColor(Color.BLACK);
    this.backgroundPaint.setStyle(Style.FILL);

    this.textPaint.setColor(gridColor);
    this.textPaint.setStyle(Style.FILL_AND_STROKE);
    this.textPaint.setStrokeWidth(1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // requestWindowFeature must run before setContentView, or the platform throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

    this.setContentView(R.layout.activity_viewer);

    // The activity is passed to AppSettings as a listener until onDestroy removes it.
    AppSettings.getInstance().addListener(this);

    this.displaySize = DisplayUtils.getDisplaySize(this.getWindowManager().getDefaultDisplay());

    this.touchView = (ImageViewTouch) this.findViewById(R.id.imageView);
    // Tap callbacks from the view arrive in onSingleTap, onLongPress and onTouchEnd of this
    // activity.
    this.touchView.setListener(this);
    // All gestures are off so that a tap only reaches onSingleTap and the preview never moves or
    // zooms.
    this.touchView.setDoubleTapEnabled(false);
    this.touchView.setScaleEnabled(false);
    this.touchView.setScrollEnabled(false);
    this.touchView.setFlingEnabled(false);

    this.loadingBar = (ProgressBar) this.findViewById(R.id.progressBarLoading);
    // The progress bar in the viewer layout is hidden, since the preview is drawn at once on the
    // UI thread.
    this.loadingBar.setVisibility(View.GONE);

    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // Text size in pixels by density: low 18, medium 22, high and extra high 28; any other
    // density, including those above extra high, falls back to 22.
    switch (metrics.densityDpi)
    {
      case DisplayMetrics.DENSITY_LOW:
        this.textPaint.setTextSize(18);
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        this.textPaint.setTextSize(22);
        break;
      case DisplayMetrics.DENSITY_HIGH:
      case DisplayMetrics.DENSITY_XHIGH:
        this.textPaint.setTextSize(28);
        break;
      default:
        this.textPaint.setTextSize(22);
        break;
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Redrawing on each resume shows the values currently stored in AppSettings.
    this.drawPreview();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Pairs with addListener in onCreate, so the listener is removed once the activity is
    // destroyed.
    AppSettings.getInstance().removeListener(this);
  }

  @Override
  public void onSingleTap(AnchorPosition position)
  {
    SelectEnumDialog dialog = null;

    // Each case passes the area's current Function as the preselected value and its key's ordinal
    // as the position. Every position that can arrive needs a case, since dialog is used below
    // without a null check.
    switch (position)
    {
      case TOP_LEFT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_LEFT), PreferenceKey.TOUCH_TOP_LEFT.ordinal(), this);
      } break;
      case TOP_CENTER:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_CENTER),  PreferenceKey.TOUCH_TOP_CENTER.ordinal(), this);
      } break;
      case TOP_RIGHT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_RIGHT),  PreferenceKey.TOUCH_TOP_RIGHT.ordinal(), this);
      } break;
      case MIDDLE_LEFT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_LEFT), PreferenceKey.TOUCH_MIDDLE_LEFT.ordinal(), this);
      } break;
      case MIDDLE_CENTER_TOP:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_TOP), PreferenceKey.TOUCH_MIDDLE_CENTER_TOP.ordinal(), this);
      } break;
      case MIDDLE_CENTER:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER), PreferenceKey.TOUCH_MIDDLE_CENTER.ordinal(), this);
      } break;
      case MIDDLE_CENTER_BOTTOM:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_BOTTOM), PreferenceKey.TOUCH_MIDDLE_CENTER_BOTTOM.ordinal(), this);
      } break;
      case MIDDLE_RIGHT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_RIGHT), PreferenceKey.TOUCH_MIDDLE_RIGHT.ordinal(), this);
      } break;
      case BOTTOM_LEFT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_LEFT), PreferenceKey.TOUCH_BOTTOM_LEFT.ordinal(), this);
      } break;
      case BOTTOM_CENTER:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_CENTER), PreferenceKey.TOUCH_BOTTOM_CENTER.ordinal(), this);
      } break;
      case BOTTOM_RIGHT:
      {
        dialog = SelectEnumDialog.<Function> newInstance(Function.class, (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_RIGHT), PreferenceKey.TOUCH_BOTTOM_RIGHT.ordinal(), this);
      } break;
    }

    // The tag names the dialog fragment within the support fragment manager.
    dialog.show(this.getSupportFragmentManager(), "touchFunction");
  }

  /**
   * Long presses are ignored; only a single tap opens the picker.
   */
  @Override
  public void onLongPress(AnchorPosition position)
  {
  }

  @Override
  public void onTouchEnd()
  {
  }

  /**
   * The preview is redrawn in onEnumSelected, so settings changes need nothing more here.
   */
  @Override
  public void onSettingChanged(PreferenceKey key, Object newValue)
  {
  }

  /**
   * The position argument is the PreferenceKey ordinal that onSingleTap gave the dialog, so it
   * maps straight back to the setting.
   */
  @Override
  public void onEnumSelected(int position, SelectableEnum selectedEnum)
  {
    // For example, a tap on TOP_LEFT passed PreferenceKey.TOUCH_TOP_LEFT.ordinal(), and
    // fromOrdinal turns that number back into TOUCH_TOP_LEFT.
    PreferenceKey key = PreferenceKey.fromOrdinal(position);
    // The choice is stored before redrawing because drawPreview reads every value back from
    // AppSettings.
    AppSettings.getInstance().setValue(key, selectedEnum);

    this.drawPreview();
  }

  /**
   * Reads all eleven Function settings and draws them into a fresh bitmap that replaces the image
   * in touchView. Each value is cast to Function and getTextId is called on it with no null check,
   * so every key must hold a Function.
   */
  private void drawPreview()
  {
    Function topLeft = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_LEFT);
    Function topCenter = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_CENTER);
    Function topRight = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_TOP_RIGHT);

    Function middleLeft = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_LEFT);
    Function middleCenter = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER);
    Function middleCenterTop = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_TOP);
    Function middleCenterBottom = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_CENTER_BOTTOM);
    Function middleRight = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_MIDDLE_RIGHT);

    Function bottomLeft = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_LEFT);
    Function bottomCenter = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_CENTER);
    Function bottomRight = (Function) AppSettings.getInstance().getValue(PreferenceKey.TOUCH_BOTTOM_RIGHT);


    // A new bitmap is allocated on every call; at 1080x1920 that is 1080 * 1920 * 4 = 8,294,400
    // bytes.
    Bitmap bitmap = Bitmap.createBitmap(this.displaySize.x, this.displaySize.y, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    // Columns split at 25% and 75% of the width: for width 1080, gx1 = 270 and gx2 = 810, giving
    // side columns of 270 px and a centre column of 540 px.
    float gx1 = (float) (this.displaySize.x * 0.25);
    float gx2 = (float) (this.displaySize.x * 0.75);

    // Rows split at fifths of the height: for height 1920, gy1 = 384, gy2 = 768, gy3 = 1152 and
    // gy4 = 1536.
    float gy1 = (float) (this.displaySize.y * 0.2);
    float gy2 = (float) (this.displaySize.y * 0.4);
    float gy3 = (float) (this.displaySize.y * 0.6);
    float gy4 = (float) (this.displaySize.y * 0.8);

    // The black fill covers the whole bitmap first, so the lines and labels drawn after it sit on
    // top.
    canvas.drawPaint(this.backgroundPaint);
    // Both vertical lines run the full height, making left, centre and right columns.
    canvas.drawLine(gx1, 0, gx1, this.displaySize.y, this.gridPaint);
    canvas.drawLine(gx2, 0, gx2, this.displaySize.y, this.gridPaint);

    // The lines at gy1 and gy4 span the full width, marking off the top and bottom rows.
    canvas.drawLine(0, gy1, this.displaySize.x, gy1, this.gridPaint);
    canvas.drawLine(0, gy4, this.displaySize.x, gy4, this.gridPaint);

    // The lines at gy2 and gy3 run only from gx1 to gx2, so only the centre of the middle band
    // splits into three, while the left and right middle areas stay single tall cells from gy1 to
    // gy4.
    canvas.drawLine(gx1, gy2, gx2, gy2, this.gridPaint);
    canvas.drawLine(gx1, gy3, gx2, gy3, this.gridPaint);

    // Corner points are named colNRowM, where columns 0 to 3 are x = 0, gx1, gx2 and width, and
    // rows 0 to 5 are y = 0, gy1, gy2, gy3, gy4 and height; the int casts truncate, for example
    // 0.25 * 1081 = 270.25 becomes 270.
    Point col0Row0 = new Point(0, 0);
    Point col1Row0 = new Point((int) gx1, 0);
    Point col2Row0 = new Point((int) gx2, 0);

    Point col0Row1 = new Point(0, (int) gy1);
    Point col1Row1 = new Point((int) gx1, (int) gy1);
    Point col2Row1 = new Point((int) gx2, (int) gy1);
    Point col3Row1 = new Point(this.displaySize.x, (int) gy1);

    Point col1Row2 = new Point((int) gx1, (int) gy2);
    Point col2Row2 = new Point((int) gx2, (int) gy2);

    Point col1Row3 = new Point((int) gx1, (int) gy3);
    Point col2Row3 = new Point((int) gx2, (int) gy3);

    Point col0Row4 = new Point(0, (int) gy4);
    Point col1Row4 = new Point((int) gx1, (int) gy4);
    Point col2Row4 = new Point((int) gx2, (int) gy4);
    Point col3Row4 = new Point(this.displaySize.x, (int) gy4);

    Point col1Row5 = new Point((int) gx1, this.displaySize.y);
    Point col2Row5 = new Point((int) gx2, this.displaySize.y);
    Point col3Row5 = new Point(this.displaySize.x, this.displaySize.y);

    // Each label is drawn in the rectangle between a top-left and a bottom-right corner; top left
    // spans (0, 0) to (gx1, gy1), which is (270, 384) on a 1080x1920 screen.
    CanvasTextUtils.drawText(canvas, col0Row0, col1Row1, this.textPaint, ComicCafeApplication.getResourceString(topLeft.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col1Row0, col2Row1, this.textPaint, ComicCafeApplication.getResourceString(topCenter.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col2Row0, col3Row1, this.textPaint, ComicCafeApplication.getResourceString(topRight.getTextId()), 5);

    // Middle left spans col0Row1 to col1Row4, from gy1 to gy4, to match the tall side cell the
    // grid leaves there; middle right mirrors it.
    CanvasTextUtils.drawText(canvas, col0Row1, col1Row4, this.textPaint, ComicCafeApplication.getResourceString(middleLeft.getTextId()), 5);
    // The three centre labels are not in screen order: middle centre lies between gy2 and gy3,
    // centre top between gy1 and gy2, and centre bottom between gy3 and gy4.
    CanvasTextUtils.drawText(canvas, col1Row2, col2Row3, this.textPaint, ComicCafeApplication.getResourceString(middleCenter.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col1Row1, col2Row2, this.textPaint, ComicCafeApplication.getResourceString(middleCenterTop.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col1Row3, col2Row4, this.textPaint, ComicCafeApplication.getResourceString(middleCenterBottom.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col2Row1, col3Row4, this.textPaint, ComicCafeApplication.getResourceString(middleRight.getTextId()), 5);

    CanvasTextUtils.drawText(canvas, col0Row4, col1Row5, this.textPaint, ComicCafeApplication.getResourceString(bottomLeft.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col1Row4, col2Row5, this.textPaint, ComicCafeApplication.getResourceString(bottomCenter.getTextId()), 5);
    CanvasTextUtils.drawText(canvas, col2Row4, col3Row5, this.textPaint, ComicCafeApplication.getResourceString(bottomRight.getTextId()), 5);

    this.touchView.setImage(bitmap, 0, true);
  }
}
