/*
 * Runs BookApi.importBook on a background thread and posts the result to the shared handler.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.api.BookApi;

class ImportBookWorker implements Runnable {

  final ImportBookClickListener parent;

  ImportBookWorker(ImportBookClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    boolean result = BookApi.importBook();
    // The notifier reaches the activity through this worker's parent listener.
    AppPreferenceActivity.handler.post(new ImportBookResultNotifier(this, result));
  }
}
