/*
 * Runs on the thread of AppPreferenceActivity.handler after ClearServerCacheWorker posts it, and
 * turns the server's answer into a success or an error toast.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class ClearServerCacheResultNotifier implements Runnable {

  final ClearServerCacheWorker parent;

  private final boolean result;

  ClearServerCacheResultNotifier(ClearServerCacheWorker parent, boolean result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run() {
    // result is the boolean that ServerApi.clearServerCache returned.
    if (result)
    {
      ToastHelper.showDoneToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_succeed_to_clear_server_cache);
    } else
    {
      ToastHelper.showErrorToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_failed_to_clear_server_cache);
    }
  }
}
