/*
 * Builds a SetCompletionTask that marks the series completed; the content's ID is cast to
 * SeriesID, so it must belong to a series, and the task reports back into the given fragment.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class MarkSeriesCompletedTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Series>
{
  final ChildContentListFragment fragment;
  private final Content content;

  MarkSeriesCompletedTaskFactory(ChildContentListFragment fragment, Content content)
  {
    this.fragment = fragment;
    this.content = content;
  }

  @Override
  public AsyncTask<Void, Void, Series> create()
  {
    return fragment.new SetCompletionTask((SeriesID)this.content.getId(), true);
  }
}
