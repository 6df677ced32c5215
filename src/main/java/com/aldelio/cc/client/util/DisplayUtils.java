package com.aldelio.cc.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.aldelio.cc.client.ComicCafeApplication;

/**
 * Screen, intent and storage helpers.
 */
public final class DisplayUtils {

  private DisplayUtils() {
  }

  /** True when some activity can take the intent, so startActivity will not throw. */
  public static boolean canHandleIntent(Context context, Intent intent) {
    // Flags 0 are used, so the check covers every activity that matches the intent.
    return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  /**
   * This is the same check as canHandleIntent.
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    return canHandleIntent(context, intent);
  }

  /** Hides the status and navigation bars until the user swipes them in. */
  public static void enterFullScreen(FrameLayout layout) {
    layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /** Bytes held by the bitmap's pixels. */
  public static int getBitmapSize(Bitmap bitmap) {
    // rowBytes includes any padding at the end of a row, so this can exceed width times bytes per
    // pixel.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  public static Point getDisplaySize(Display display) {
    Point size = new Point();
    display.getSize(size);
    return size;
  }

  public static String getStorageRootPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static boolean isLargeScreen() {
    // Only the size bits of screenLayout are kept. The size constants ascend, so xlarge screens
    // count as large too.
    int size = ComicCafeApplication.getContext().getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
}
