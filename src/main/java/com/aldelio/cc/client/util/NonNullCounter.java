package com.aldelio.cc.client.util;

/**
 * Counts the non-null values of an argument list.
 */
public final class NonNullCounter {

  private NonNullCounter() {
  }

  public static int countNonNull(Object... values) {
    // No arguments give 0, and (a, null) gives 1.
    int count = 0;
    for (Object value : values) {
      if (value != null) {
        count++;
      }
    }
    return count;
  }
}
