package com.aldelio.cc.client.util;

import java.util.List;
import java.util.Locale;

/**
 * String helpers of the app: blank/empty checks, size formatting, join, unquote.
 */
public final class StringUtils {

  private StringUtils() {
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  /** Null, empty and blank are all equal; other values are compared trimmed. */
  public static boolean equalsIgnoreBlank(String a, String b) {
    return nullToEmpty(a).trim().equals(nullToEmpty(b).trim());
  }

  /** True when the whole input matches the regex; a null input never matches. */
  public static boolean matchesRegex(String regex, String input) {
    return input != null && input.matches(regex);
  }

  /** Like String.substring, but the end is cut to the length of the string. */
  public static String substring(String s, int start, int end) {
    // The start is not clamped, so a start beyond the length or a negative one throws. ("abc", 1,
    // 10) gives "bc".
    return s.substring(start, Math.min(end, s.length()));
  }

  public static String join(List<?> values, String separator) {
    StringBuilder sb = new StringBuilder();
    for (Object value : values) {
      // The separator goes only after some text, so values before the first non-empty one get
      // none: ["", "a"] with "," gives "a".
      if (sb.length() > 0) {
        sb.append(separator);
      }
      // A null value is appended as "null".
      sb.append(value);
    }
    return sb.toString();
  }

  /** Removes one pair of surrounding double quotes (as Wi-Fi SSIDs are reported). */
  public static String unquote(String s) {
    // A lone quote, of length 1, is returned as it is.
    if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  /** The size in the largest fitting unit, e.g. "1.5 MB". */
  public static String formatSize(long bytes) {
    return formatSizeIn(bytes, SizeUnit.unitFor(bytes));
  }

  public static String formatSizeIn(long bytes, SizeUnit unit) {
    if (unit == SizeUnit.B) {
      // Bytes are printed without decimals, such as "512 B".
      return bytes + " " + unit.name();
    }
    // Locale.US always gives a dot as the decimal mark. 1572864 gives "1.5 MB".
    return String.format(Locale.US, "%.1f %s", (double) bytes / unit.getBytes(), unit.name());
  }
}
