/*
 * Forwards debug, info, warn and error messages, each with an optional Throwable, to
 * android.util.Log under one fixed tag, so all of the app's output can be filtered by that tag.
 */
package com.aldelio.cc.client.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log with one tag for the whole app.
 */
public final class DebugLog {

  /**
   * Every method here uses this tag, so changing it changes the tag on all app logs.
   */
  private static final String TAG = "ComicCafe";

  private DebugLog() {
  }

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void info(String message) {
    Log.i(TAG, message);
  }

  public static void info(String message, Throwable t) {
    Log.i(TAG, message, t);
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }

  public static void warn(String message, Throwable t) {
    Log.w(TAG, message, t);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }

  public static void error(String message, Throwable t) {
    Log.e(TAG, message, t);
  }
}
