package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base for the list and detail loaders: keeps the last delivered result in data so a restarted
 * loader can hand it back without reloading.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

  protected T data;

  public BaseLoader(final Context context) {
    super(context);
  }

  @Override
  public void b(T data) {
    if (this.h()) {
      if (data != null) {
        this.data = null;
      }
    } else {
      // Kept even when not started, so the next start can deliver it at once.
      this.data = data;
      if (this.f()) {
        super.b(data);
      }
    }
  }

  @Override
  protected void j() {
    if (this.data != null) {
      this.b(this.data);
    }
    // Loads again only when content changed or nothing has been loaded yet.
    if(this.r() || this.data == null) {
      this.k();
    }
  }

  @Override
  protected void m() {
    super.m();
    this.b();
  }

  @Override
  protected void q() {
    super.q();
    this.m();
  }
}
