package com.aldelio.cc.client;

/**
 * Styleable attribute arrays of the number picker preference (res/values/attrs.xml).
 */
public final class Attrs {

  public static final class Styles {
    // Indices: 0 = min, 1 = max, 2 = default value.
    public static final int[] numberpicker = R.styleable.NumberPickerPreference;
  }
}
