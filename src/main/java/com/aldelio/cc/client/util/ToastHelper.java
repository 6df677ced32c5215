/*
 * Shows toast messages in two styles. Most helpers resolve a string resource and pass it to
 * showTextToast. That method inflates the app's toast layout, sets an icon chosen by ToastType,
 * adds the text and shows the toast for the given duration. showShortResToast and
 * showResToastWithDuration use the platform's plain text toast instead. showAlignedText builds a
 * grey layout with white text in code, using a chosen text gravity.
 */
package com.aldelio.cc.client.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

public class ToastHelper {

  /**
   * Chooses the icon that showTextToast displays; it does not change the duration or the text.
   */
  public enum ToastType {
    DONE, INFO, WARN, ERROR;
  }

  /**
   * The show*Toast wrappers differ only in toast type and in LENGTH_SHORT versus LENGTH_LONG. The
   * Res variants take a string resource id, and the Text variants take a ready string.
   */
  public static void showDoneToast(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.DONE, Toast.LENGTH_SHORT);
  }

  public static void showDoneToastLong(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.DONE, Toast.LENGTH_LONG);
  }

  public static void showInfoToast(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.INFO, Toast.LENGTH_SHORT);
  }

  public static void showInfoTextToast(Context ctx, String text) {
    showTextToast(ctx, text, ToastType.INFO, Toast.LENGTH_SHORT);
  }

  public static void showInfoTextToastLong(Context ctx, String text) {
    showTextToast(ctx, text, ToastType.INFO, Toast.LENGTH_LONG);
  }

  public static void showWarnToast(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.WARN, Toast.LENGTH_SHORT);
  }

  public static void showWarnToastLong(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.WARN, Toast.LENGTH_LONG);
  }

  public static void showErrorToast(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.ERROR, Toast.LENGTH_SHORT);
  }

  public static void showErrorToastLong(Context ctx, int resId) {
    showResToast(ctx, resId, ToastType.ERROR, Toast.LENGTH_LONG);
  }

  public static void showErrorTextToast(Context ctx, String text) {
    showTextToast(ctx, text, ToastType.ERROR, Toast.LENGTH_SHORT);
  }

  public static void showErrorTextToastLong(Context ctx, String text) {
    showTextToast(ctx, text, ToastType.ERROR, Toast.LENGTH_LONG);
  }

  public static void showResToast(Context ctx, int resId, ToastType type, int duration) {
    // The text is looked up through ComicCafeApplication rather than ctx, before showTextToast
    // checks ctx for null.
    String text = ComicCafeApplication.getResourceString(resId);
    showTextToast(ctx, text, type, duration);
  }

  public static void showTextToast(Context ctx, String text, ToastType type, int duration) {
    // A null context shows nothing and raises no error.
    if (ctx != null) {
      final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent, since the view becomes the toast's own content.
      final View layout = inflater.inflate(R.layout.toast, null);

      final ImageView icon = (ImageView) layout.findViewById(R.id.toast_icon);
      // Set the drawable icon
      switch (type) {
        case DONE:
          icon.setImageResource(R.drawable.toast_done);
          break;
        case INFO:
          icon.setImageResource(R.drawable.toast_info);
          break;
        case WARN:
          icon.setImageResource(R.drawable.toast_warn);
          break;
        case ERROR:
          icon.setImageResource(R.drawable.toast_err);
          break;
        // There is no other ToastType; the default branch keeps whatever icon the layout defines.
        default:
      }

      final TextView textView = (TextView) layout.findViewById(R.id.toast_text);
      textView.setText(text);

      // A Toast created with new needs setView before show, which is why the layout is attached
      // first.
      Toast toast = new Toast(ctx);
      toast.setView(layout);
      toast.setDuration(duration);
      toast.show();
    }
  }

  public static final void showShortResToast(Context context, int id) {
    showResToastWithDuration(context, id, Toast.LENGTH_SHORT);
  }

  public static final void showResToastWithDuration(Context context, int id, int duration) {
    showTextToastWithDuration(context, ComicCafeApplication.getResourceString(id), duration);
  }

  private static final void showTextToastWithDuration(Context context, String text, int duration) {
    // The platform's standard text toast, without the custom icon layout.
    Toast.makeText(context, text, duration).show();
  }

  public static final void showAlignedText(Context context, String text, int duration, ToastGravity gravity) {
    // A null context shows nothing, as in showTextToast.
    if (context != null) {
      LinearLayout layout = new LinearLayout(context);

      // 幅と高さをMATCH_PARENTにする
      LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      layout.setLayoutParams(lp);

      // LinearLayout(縦方向)
      layout.setOrientation(LinearLayout.VERTICAL);

      // TextView
      TextView textView = new TextView(context);
      // The TextView is wrap-content, so the gravity set on it aligns the text only within its own
      // bounds. The toast's position on screen stays at the platform default.
      textView.setText(text);
      // テキストの背景色(灰色)
      textView.setBackgroundColor(Color.GRAY);
      // テキストの色(白色)
      textView.setTextColor(Color.WHITE);
      // 幅と高さをWRAP_CONTENT
      textView.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

      // テキストの位置
      textView.setGravity(gravity.getGravity());
      // TextViewをLinearLayoutに追加
      layout.addView(textView);

      // Duration is expected to be Toast.LENGTH_SHORT or LENGTH_LONG, as the other helpers pass.
      Toast toast = new Toast(context);
      // 表示する時間
      toast.setDuration(duration);
      toast.setView(layout);
      toast.show();
    }
  }

  /**
   * Maps the alignment choices to android.view.Gravity constants for showAlignedText.
   */
  public enum ToastGravity {
    LEFT(Gravity.LEFT), RIGHT(Gravity.RIGHT), CENTER(Gravity.CENTER);

    private final int gravity;
    private ToastGravity(int gravity) {
      this.gravity = gravity;
    }

    public int getGravity() {
      return this.gravity;
    }

  }
}
