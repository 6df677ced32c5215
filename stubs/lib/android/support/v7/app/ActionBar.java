package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar (appcompat is not served here).
 * It wraps the framework action bar of the activity and forwards the members the app calls.
 */
public class ActionBar {

  private final android.app.ActionBar actionBar;

  ActionBar(android.app.ActionBar actionBar) {
    this.actionBar = actionBar;
  }

  public void setBackgroundDrawable(Drawable drawable) {
    actionBar.setBackgroundDrawable(drawable);
  }
}
