/*
 * Builds a new DeleteHistoryTask bound to one reading-history entry each time create is called, so
 * every attempt by the retry helper runs a fresh task for that same entry.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class DeleteHistoryTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Boolean> {
  final ReadingHistoryListFragment owner;

  private final ReadingHistory history;

  DeleteHistoryTaskFactory(ReadingHistoryListFragment owner, ReadingHistory history) {
    this.owner = owner;
    this.history = history;
  }

  @Override
  public AsyncTask<Void, Void, Boolean> create() {
    return owner.new DeleteHistoryTask(this.history);
  }
}
