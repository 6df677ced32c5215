/*
 * Builds a SetCompletionTask that clears the completed flag of a series; the content's ID is cast
 * to SeriesID, so it must belong to a series, and the result updates the fragment's list.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class MarkSeriesUncompletedTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Series>
{
  final ChildContentListFragment fragment;
  private final Content content;

  MarkSeriesUncompletedTaskFactory(ChildContentListFragment fragment, Content content)
  {
    this.fragment = fragment;
    this.content = content;
  }

  @Override
  public AsyncTask<Void, Void, Series> create()
  {
    return fragment.new SetCompletionTask((SeriesID)this.content.getId(), false);
  }
}
