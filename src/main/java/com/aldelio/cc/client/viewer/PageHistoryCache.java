package com.aldelio.cc.client.viewer;

import android.app.Activity;
import android.os.Handler;

import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Map from page state to a pending history task that keeps only the newest entry.
 */
class PageHistoryCache extends LinkedHashMap<PageState, Future<ViewerManager.HistoryResult>> {
  
  private final Handler handler;
  private final Activity activity;
  final ViewerManager owner;

  PageHistoryCache(
      ViewerManager owner,
      int initialCapacity,
      float loadFactor,
      boolean accessOrder,
      Handler handler,
      Activity activity) {
    // With accessOrder true, a get reorders entries, which changes which key counts as first.
    super(initialCapacity, loadFactor, accessOrder);
    this.owner               = owner;
    this.handler             = handler;
    this.activity            = activity;
  }

  /**
   * Runs after every put; clears all but the newest entry itself and returns false so the map never
   * drops the eldest on its own.
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry<PageState, Future<ViewerManager.HistoryResult>> eldest) {
    try {
      if (this.size() > 1) {
        // remove every entry but the last (newest) one
        List<PageState> removeTarget = new ArrayList<PageState>();
        Iterator<PageState> it = this.keySet().iterator();
        while (it.hasNext()) {
          PageState pageState = it.next();
          if (it.hasNext()) {
            Future<ViewerManager.HistoryResult> task = this.get(pageState);
            // Unfinished tasks are cancelled; finished ones are checked for a failed history
            // result.
            if (task.isDone() == false) {
              task.cancel(true);
              DebugLog.debug("canceled updating history task PageNo=" + pageState);
            }
            else {
              try {
                if (task.get() == ViewerManager.HistoryResult.FAILED_TO_CREATE_HISTORY) {
                  // The toast goes through the handler so it is shown on the thread that handler
                  // belongs to.
                  handler.post(new HistoryToastTask(this, this.activity));
                }
              }
              catch (Exception e) {
                // A cancelled or failed task is only logged; it is removed like the others.
                DebugLog.debug(e.toString());
              }
            }
            removeTarget.add(pageState);
          }
        }
        for (PageState c : removeTarget) {
          this.remove(c);
        }
      }
    }
    catch (Exception e) {
      // Any other error is only logged and the trim stops there.
      DebugLog.debug(e.toString());
    }
    return false;
  }

}
