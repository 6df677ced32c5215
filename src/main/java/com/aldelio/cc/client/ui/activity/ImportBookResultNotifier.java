/*
 * Runs on the thread of AppPreferenceActivity.handler after ImportBookWorker posts it, and shows a
 * success or an error toast for the import.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class ImportBookResultNotifier implements Runnable {

  final ImportBookWorker parent;

  private final boolean result;

  ImportBookResultNotifier(ImportBookWorker parent, boolean result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run() {
    // result is whatever BookApi.importBook returned.
    if (result)
    {
      ToastHelper.showDoneToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_succeed_to_import_book);
    } else
    {
      ToastHelper.showErrorToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_failed_to_import_book);
    }
  }
}
