/*
 * Turns Date values into display strings in the default locale using java.text.DateFormat; format
 * gives a medium date followed by a short time.
 */
package com.aldelio.cc.client.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date to display string in the device's locale.
 */
public final class DateFormatUtil {

  private DateFormatUtil() {
  }

  public static String format(Date date) {
    return formatDateTime(date);
  }

  public static String formatDate(Date date) {
    // Each call gets its own DateFormat instance, so no formatter is shared between threads.
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
  }

  public static String formatDateTime(Date date) {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
  }

  public static String formatTime(Date date) {
    return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
  }
}
