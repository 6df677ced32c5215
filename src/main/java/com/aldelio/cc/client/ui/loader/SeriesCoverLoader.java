/*
 * Shows series cover thumbnails in ImageViews. Covers are cached under the series ID, while the
 * image itself is fetched through the series' cover book ID. loadCover draws the cached bitmap or
 * the placeholder at once and, unless an unexpired bitmap was drawn, starts a SeriesCoverTask on a
 * pool through SeriesCoverTaskFactory. The task waits while the loader is paused, then either
 * reuses an unexpired page or fetches and stores new bytes. Each view's tag holds its latest task,
 * and a task draws only into a view that is still tagged with it.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.cache.AbstractPageCache.CachedPage;
import com.aldelio.cc.client.cache.SeriesCoverCache;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BaseAsyncTask;
import com.aldelio.cc.client.util.BitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SeriesCoverLoader extends CoverImageLoader {

  /**
   * Holds the view weakly so that a pending fetch does not keep a discarded view alive.
   */
  class SeriesCoverTask extends BaseAsyncTask<Void, Void, CachedPage> {

    private final Series series;

    private final CachedPage cachedImage;

    private final WeakReference<ImageView> viewRef;

    public SeriesCoverTask(Series series, CachedPage cachedImage, ImageView view) {
      this.series = series;
      this.cachedImage = cachedImage;
      this.viewRef = new WeakReference<ImageView>(view);
    }

    public Series getSeries() {
      return series;
    }

    @Override
    protected CachedPage doInBackground(Void... params) {
      return this.fetchCover(params);
    }

    @Override
    protected void onPostExecute(CachedPage result) {
      this.showCover(result);
    }

    @Override
    protected void onCancelled(CachedPage result) {
      this.finishCancelled(result);
    }

    protected CachedPage fetchCover(Void... params) {
      CachedPage result = null;
      synchronized (lock) {
        // The loop means a wake-up while still paused waits again; a cancelled task stops waiting
        // at its next wake-up.
        while (paused && this.isCancelled() == false) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            // empty
          }
        }
      }

      // The earlier page's cache time is sent to the server as lastModified; a null reply stores
      // nothing and invalidates that earlier page.
      Date lastModified = null;
      if (this.cachedImage != null) lastModified = this.cachedImage.cachedAt;

      // A series with no cover book ID, a cancelled task or a missing connection returns null
      // without touching the cache.
      if (this.series.getCoverBookId() != null && this.isCancelled() == false && ServerConnectionManager.getInstance().isConnected()) {

        CachedPage cachedPage = cache.loadPage(this.series.getId());
        if (cachedPage != null && cachedPage.isExpired() == false) {
          result = cachedPage;
        } else {
          // Any exception leaves result null, so showCover draws nothing and the view keeps its
          // current image.
          try {
            int pixels = ComicCafeApplication.dpToPx(((CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE)).scale(64f));
            Pair<Date, byte[]> coverResults = BookApi.fetchCover(this.series.getCoverBookId(), ContentType.SERIES, pixels,pixels, lastModified);
            if (coverResults == null) {
              if (this.cachedImage != null) cache.invalidatePage(series.getId());
            } else {
              result = cache.putPageBytes(this.series.getId(), coverResults.getValue2(), coverResults.getValue1());
            }
          } catch (Exception e) {
            // empty
          }
        }
      }
      return result;
    }

    protected void showCover(CachedPage result) {
      if (result != null) {
        ImageView view = this.viewRef.get();
        // the view may have been recycled for another series meanwhile
        if (view != null && view.getTag() == this && this.isCancelled() == false) {
          view.setImageDrawable(new BitmapDrawable(result.getBitmap()));
        }
      }
    }

    protected void finishCancelled(CachedPage result) {
      super.onCancelled(result);
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  public SeriesCoverLoader(Context context) {
    super(context);
    this.cache = new SeriesCoverCache(context);
  }

  public void loadCover(Series series, ImageView view) {
    CachedPage cachedImage = cache.getPage(series.getId());
    SeriesCoverTask coverTask = (SeriesCoverTask) view.getTag();

    boolean expired = true;
    if (cachedImage != null) {
      // The cached bitmap is drawn only when no task is tagged or the tagged task's series equals
      // this one. Otherwise the placeholder is shown and expired stays true, so a fetch starts.
      // This test uses Series.equals, while the running-task check below compares series IDs.
      if (coverTask == null || coverTask.getSeries().equals(series)) {
        view.setImageDrawable(new BitmapDrawable(cachedImage.getBitmap()));
        expired = cachedImage.isExpired();
      } else {
        view.setImageBitmap(this.placeholder);
      }
    } else {
      view.setImageBitmap(this.placeholder);
    }

    if (!expired) return;

    if (coverTask != null) {
      // A task for the same series is already running, so nothing new is started; a finished one
      // left nothing fresh to show, so it is replaced.
      if (coverTask.getSeries().getId().equals(series.getId()) && coverTask.getStatus() != AsyncTask.Status.FINISHED) return;
      coverTask.cancelTask(true);
    }

    AsyncTaskUtils.executeOnPool(new SeriesCoverTaskFactory(this, series, cachedImage, view), new Void[0]);
  }
}
