/*
 * Supplies a new DeleteStatusTask, given no target, from the fragment held by the owning click
 * listener; a fresh task is made per call because an AsyncTask instance can execute only once.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.util.AsyncTaskUtils;

import java.util.List;

class ClearStatusTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, List<DownloadStatus>> {
  final ClearStatusClickListener owner;

  ClearStatusTaskFactory(ClearStatusClickListener owner) {
    this.owner = owner;
  }

  @Override
  public AsyncTask<Void, Void, List<DownloadStatus>> create() {
    return owner.fragment.new DeleteStatusTask(null);
  }
}
