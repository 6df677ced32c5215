package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a fresh mark-as-read task for one book or series on each create() call, as an inner
 * task of the owning fragment.
 */
class MarkContentReadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Content>  {
  
  /** tied Fragment. */
  final ContentListFragment owner;  
  /**
   * Kept whole; only its ID is read, and only when a task is built.
   */
  private final Content content; 
  
  /**
   * content must not be null; its ID is first read in create(), not here.
   */
  MarkContentReadTaskFactory(ContentListFragment owner, Content content) {
    this.owner = owner;
    this.content = content; 
  }

  @Override
  public AsyncTask<Void, Void, Content> create() {
    // Always passes true, which marks the book as read.
    return this.owner.new SetContentReadTask(this.content.getId(), true);
  }
}
