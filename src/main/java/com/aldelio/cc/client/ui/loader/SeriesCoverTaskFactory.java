/*
 * Builds a SeriesCoverTask for one series and view when AsyncTaskUtils asks for it, and sets the
 * task as the view's tag at creation. loadCover and showCover compare against that tag to tell
 * whether the view has been reused.
 */
package com.aldelio.cc.client.ui.loader;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.cache.AbstractPageCache.CachedPage;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.AsyncTaskUtils.TaskFactory;

class SeriesCoverTaskFactory implements TaskFactory<Void, Void, CachedPage> {

  final SeriesCoverLoader loader;

  private final Series series;

  private final CachedPage cachedImage;

  private final ImageView view;

  SeriesCoverTaskFactory(SeriesCoverLoader loader, Series series, CachedPage cachedImage, ImageView view) {
    this.loader = loader;
    this.series = series;
    this.cachedImage = cachedImage;
    this.view = view;
  }

  @Override
  public AsyncTask<Void, Void, CachedPage> create() {
    SeriesCoverLoader.SeriesCoverTask task = this.loader.new SeriesCoverTask(this.series, this.cachedImage, this.view);
    this.view.setTag(task);
    return task;
  }
}
