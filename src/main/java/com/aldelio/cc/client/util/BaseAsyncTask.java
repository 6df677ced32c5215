package com.aldelio.cc.client.util;

import android.os.AsyncTask;

/**
 * AsyncTask with a public cancel used by the loaders when a newer request replaces it.
 */
public abstract class BaseAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

  /**
   * With true, a running doInBackground is interrupted. onCancelled then runs instead of
   * onPostExecute.
   */
  public void cancelTask(boolean mayInterruptIfRunning) {
    cancel(mayInterruptIfRunning);
  }
}
