package com.aldelio.cc.client;

/**
 * Styleable attribute arrays of the shelves grid view (res/values/attrs.xml).
 */
public final class StyleResources {

  public static final class StyleableAttrs {
    // Index 0 = the shelf nine-patch drawable.
    public static final int[] ShelvesGridView = R.styleable.ShelvesGridView;
  }
}
