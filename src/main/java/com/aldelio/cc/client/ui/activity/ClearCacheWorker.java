/*
 * Clears the page, series cover and cover image caches off the UI thread, then posts the outcome
 * to the activity's shared handler for display.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.cache.CoverImageCache;
import com.aldelio.cc.client.cache.PageCache;
import com.aldelio.cc.client.cache.SeriesCoverCache;

class ClearCacheWorker implements Runnable {

  final ClearCacheClickListener parent;

  ClearCacheWorker(ClearCacheClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    // && short-circuits: if the page cache clear returns false, the two cover caches are left
    // untouched and result is false.
    boolean result = PageCache.clearDiskCache() && SeriesCoverCache.clearCache() && CoverImageCache.clearCache();
    AppPreferenceActivity.handler.post(new ClearCacheResultNotifier(this, result));
  }
}
