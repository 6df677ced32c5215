package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Creates a fresh unread SetReadTask for each run through AsyncTaskUtils, because an AsyncTask
 * can run only once.
 */
class MarkSeriesUnreadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Series> {

  final ChildContentListFragment parent;

  /**
   * The content is stored rather than its ID, so the SeriesID cast runs on each create call and a
   * non-series item fails when a task is built.
   */
  private final Content content;

  MarkSeriesUnreadTaskFactory(ChildContentListFragment parent, Content content) {
    this.parent = parent;
    this.content = content;
  }

  @Override
  public AsyncTask<Void, Void, Series> create() {
    // The content ID must be a SeriesID, or the cast throws.
    SeriesID id = (SeriesID)content.getId();
    // Inner-class creation ties the task to the parent fragment instance.
    return parent.new SetReadTask(id, false);
  }

}
