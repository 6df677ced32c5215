package com.aldelio.cc.client.util;

import android.graphics.Bitmap;

import com.aldelio.cc.client.ComicCafeApplication;

/**
 * Cover drawable sized for the app's display density.
 */
public class BitmapDrawable extends android.graphics.drawable.BitmapDrawable {

  public BitmapDrawable(Bitmap bitmap) {
    // Passing the resources sets the bitmap's target density from the display, so the cover is
    // drawn at the right scale.
    super(ComicCafeApplication.getContext().getResources(), bitmap);
  }
}
