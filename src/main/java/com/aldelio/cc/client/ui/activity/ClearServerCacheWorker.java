/*
 * Asks the server to clear its cache from a background thread, then posts the boolean answer to
 * the shared handler.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.api.ServerApi;

class ClearServerCacheWorker implements Runnable {

  final ClearServerCacheClickListener parent;

  ClearServerCacheWorker(ClearServerCacheClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    boolean result = ServerApi.clearServerCache();
    // The toast is shown by the handler's looper thread, not by this worker thread.
    AppPreferenceActivity.handler.post(new ClearServerCacheResultNotifier(this, result));
  }
}
