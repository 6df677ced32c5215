/*
 * Supplies a new DeleteHistoryTask with no entry, which deletes all reading history, each time the
 * retry helper asks for a task.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.util.AsyncTaskUtils;

class ClearHistoryTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Boolean> {
  final ReadingHistoryListFragment owner;

  ClearHistoryTaskFactory(ReadingHistoryListFragment owner) {
    this.owner = owner;
  }

  @Override
  public AsyncTask<Void, Void, Boolean> create() {
    return owner.new DeleteHistoryTask(null);
  }
}
