/*
 * Runs on the thread of AppPreferenceActivity.handler after ClearCacheWorker posts it, and shows a
 * success or an error toast for the local cache clear.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class ClearCacheResultNotifier implements Runnable {

  final ClearCacheWorker parent;

  private final boolean result;

  ClearCacheResultNotifier(ClearCacheWorker parent, boolean result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run() {
    // result is true only when every cache clear in the worker succeeded.
    if (result)
    {
      ToastHelper.showDoneToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_succeed_to_clear_cache);
    } else
    {
      ToastHelper.showErrorToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_failed_to_clear_cache);
    }
  }
}
