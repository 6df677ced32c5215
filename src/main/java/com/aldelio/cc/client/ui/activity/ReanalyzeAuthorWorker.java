/*
 * Runs AuthorApi.reanalyzeAuthor on a background thread and posts the boolean result to the shared
 * handler.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.api.AuthorApi;

class ReanalyzeAuthorWorker implements Runnable {

  final ReanalyzeAuthorClickListener parent;

  ReanalyzeAuthorWorker(ReanalyzeAuthorClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    boolean result = AuthorApi.reanalyzeAuthor();
    // The notifier reaches the activity through this worker's parent listener.
    AppPreferenceActivity.handler.post(new ReanalyzeAuthorResultNotifier(this, result));
  }
}
