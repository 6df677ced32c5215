package com.aldelio.cc.client.ui.fragment;

import android.os.AsyncTask;

import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a fresh mark-as-unread task for one book or series on each create() call, as an inner
 * task of the owning fragment.
 */
class MarkContentUnreadTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, Content>  {

  /** tied Fragment. */
  final ContentListFragment owner;  
  /**
   * Only the ID is read, and only when create() runs.
   */
  private final Content content; 

  /**
   * content must not be null; nothing checks it until create() reads its ID.
   */
  MarkContentUnreadTaskFactory(ContentListFragment owner, Content content) {
    this.owner = owner;
    this.content = content; 
  }

  @Override
  public AsyncTask<Void, Void, Content> create() {
    // Always passes false, which marks the book as unread.
    return this.owner.new SetContentReadTask(this.content.getId(), false);
  }
}
