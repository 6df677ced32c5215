/*
 * Holds the state shared by the cover loaders: the lock and paused flag that background tasks wait
 * on, the page cache that each subclass constructor sets, and the placeholder bitmap.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldelio.cc.client.cache.AbstractPageCache;
import com.aldelio.cc.client.model.ID;

public abstract class CoverImageLoader {

  protected final Object lock = new Object();

  // while true, background cover tasks wait on lock
  protected boolean paused = false;

  protected AbstractPageCache cache;

  protected Bitmap placeholder;

  private final Resources resources;

  public CoverImageLoader(Context context) {
    this.resources = context.getResources();
  }

  /**
   * The flag write and notifyAll both happen under the lock, so a task cannot miss the wake-up
   * between checking paused and starting to wait.
   */
  public void setPaused(boolean paused) {
    synchronized (this.lock) {
      this.paused = paused;
      if (this.paused == false) {
        this.lock.notifyAll();
      }
    }
  }

  public void setPlaceholder(int resource) {
    this.placeholder = BitmapFactory.decodeResource(this.resources, resource);
  }

  public void removeFromCache(ID id) {
    this.cache.removePage(id);
  }
}
