package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a mark-read task for one content item, so the retry helper can create a fresh task for
 * each attempt.
 */
class MarkSeriesReadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Series>
{
  /**
   * Needed as the outer instance, because SetReadTask is an inner class of the fragment.
   */
  final ChildContentListFragment owner;

  MarkSeriesReadTaskFactory(ChildContentListFragment owner, Content content)
  {
    this.owner = owner;
    this.content = content;
  }

  /**
   * Only the content is stored, and its ID is read again on every create call, so all attempts
   * target the same series.
   */
  private final Content content;
  @Override
  public AsyncTask<Void, Void, Series> create()
  {
    // The content id must be a SeriesID, or this cast throws ClassCastException. True marks the
    // series read.
    return owner.new SetReadTask((SeriesID) this.content.getId(), true);
  }

}
