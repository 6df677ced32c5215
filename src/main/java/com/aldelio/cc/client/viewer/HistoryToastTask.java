/*
 * A Runnable that shows the failed-history error toast at most once per minute. It keeps its
 * timestamp in lastHistoryErrorTime on the ViewerManager, which it reaches through owner.owner.
 * PageHistoryCache posts it to a Handler.
 */
package com.aldelio.cc.client.viewer;

import android.app.Activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class HistoryToastTask implements Runnable {
  
  private final Activity activity;
  final PageHistoryCache owner;
  
  HistoryToastTask(PageHistoryCache pageHistoryCache, Activity activity) {
    this.owner    = pageHistoryCache;
    this.activity = activity;
  }

  @Override
  public void run() {
    // A zero timestamp means no toast has been shown yet. Otherwise more than 60000 ms must have
    // passed since the last toast.
    if (this.owner.owner.lastHistoryErrorTime == 0L || (System.currentTimeMillis() - this.owner.owner.lastHistoryErrorTime) > 1000 * 60) {
      ToastHelper.showErrorToast(this.activity, R.string.viewer_toast_failed_to_register_history);
      this.owner.owner.lastHistoryErrorTime = System.currentTimeMillis();
    }
  }
  
}
