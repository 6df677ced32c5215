package com.aldelio.cc.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap and canvas helpers: shared decode options, blank pages and text wrapped in a box.
 */
public final class CanvasTextUtils {

  /** Options for decoding page images. */
  public static final BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();

  private CanvasTextUtils() {
  }

  /** A white bitmap of the given size scaled by percent. */
  public static Bitmap createBlankBitmap(int width, int height, float percent) {
    // The size is scaled and then floored, but never below 1. For example, 800x600 at 50 gives
    // 400x300, and percent 0 gives 1x1. RGB_565 has no alpha.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * percent / 100f)),
        Math.max(1, (int) (height * percent / 100f)), Bitmap.Config.RGB_565);
    bitmap.eraseColor(Color.WHITE);
    return bitmap;
  }

  /**
   * Draws the text centred in the box from topLeft to bottomRight, keeping padding pixels from its
   * edges and breaking it into lines that fit.
   */
  public static void drawText(Canvas canvas, Point topLeft, Point bottomRight, Paint paint, String text, int padding) {
    // This is kept at least 1 so that breakText always gets a positive width.
    float width = Math.max(1, bottomRight.x - topLeft.x - padding * 2);
    List<String> lines = new ArrayList<String>();
    // Empty lines give no line at all, so blank lines between paragraphs disappear.
    for (String paragraph : text.split("\n")) {
      while (paragraph.length() > 0) {
        // At least one char is taken, so a char wider than the box still advances and the loop
        // ends.
        int count = Math.max(1, paint.breakText(paragraph, true, width, null));
        lines.add(paragraph.substring(0, count));
        paragraph = paragraph.substring(count);
      }
    }
    Paint.FontMetrics metrics = paint.getFontMetrics();
    float lineHeight = metrics.descent - metrics.ascent;
    float centerX = (topLeft.x + bottomRight.x) / 2f;
    // Baseline of the first line. The ascent is negative, so subtracting it moves down from the
    // block's top. For a box from 0 to 100 with two lines of 20, the block starts at 30.
    float y = (topLeft.y + bottomRight.y) / 2f - lineHeight * lines.size() / 2f - metrics.ascent;
    for (String line : lines) {
      canvas.drawText(line, centerX - paint.measureText(line) / 2f, y, paint);
      y += lineHeight;
    }
  }
}
