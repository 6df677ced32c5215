package com.aldelio.cc.client.viewer;

import android.app.Activity;

/**
 * State shared by the viewer's background helpers (PageHistoryCache, HistoryToastTask, ToastTask).
 */
class ViewerManager {

  /**
   * Outcome of registering one page in the reading history.
   */
  enum HistoryResult {
    CREATED,
    FAILED_TO_CREATE_HISTORY
  }

  /**
   * Gives toasts for background results the activity to show on.
   */
  static class ImageViewer {

    /**
     * Final, so every toast for a background result uses the activity given at construction.
     */
    final Activity activity;

    ImageViewer(Activity activity) {
      this.activity = activity;
    }
  }

  /**
   * When the last history error toast was shown; 0 until one is shown.
   */
  long lastHistoryErrorTime;

}
