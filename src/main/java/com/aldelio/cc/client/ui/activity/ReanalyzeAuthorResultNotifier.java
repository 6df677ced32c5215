/*
 * Runs on the thread of AppPreferenceActivity.handler after ReanalyzeAuthorWorker posts it, and
 * shows a success or an error toast for the author name reanalysis.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class ReanalyzeAuthorResultNotifier implements Runnable {

  final ReanalyzeAuthorWorker parent;
  private final boolean result;

  ReanalyzeAuthorResultNotifier(ReanalyzeAuthorWorker parent, boolean result) {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run() {
    // result is whatever AuthorApi.reanalyzeAuthor returned.
    if (result)
    {
      ToastHelper.showDoneToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_succeed_to_reanalyze_author_name);
    } else
    {
      ToastHelper.showErrorToast(parent.parent.activity.getApplicationContext(), R.string.configuration_toast_failed_to_reanalyze_author_name);
    }
  }
}
