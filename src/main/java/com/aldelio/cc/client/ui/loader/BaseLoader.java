/*
 * Shared base for the loaders in this package. It keeps the last delivered result in data, replays
 * that result when loading starts again, and forces a new background load when no result is held
 * or the content has changed.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

  protected T data;

  public BaseLoader(final Context context) {
    super(context);
  }

  @Override
  public void deliverResult(T data) {
    if (this.isReset()) {
      if (data != null) {
        this.data = null;
      }
    } else {
      this.data = data;
      if (this.isStarted()) {
        super.deliverResult(data);
      }
    }
  }

  @Override
  protected void onStartLoading() {
    if (this.data != null) {
      this.deliverResult(this.data);
    }
    // A held result is shown first, and a reload then replaces it once the new result arrives; a
    // null result always triggers a reload on the next start.
    if(this.takeContentChanged() || this.data == null) {
      this.forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    super.onStopLoading();
    this.cancelLoad();
  }

  @Override
  protected void onReset() {
    super.onReset();
    this.onStopLoading();
  }
}
