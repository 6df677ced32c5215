/*
 * Deletes one bookmark on the server on a background thread, using the current session id. The
 * content must be a Bookmark; run casts it and throws ClassCastException otherwise.
 */
package com.aldelio.cc.client.ui.fragment;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.Content;

class BookmarkDeleteTask implements Runnable
{
  final MainFragment owner;

  BookmarkDeleteTask(MainFragment owner, Content content)
  {
    this.owner = owner;
    this.content = content;
  }

  private final Content content;
  @Override
  public void run()
  {
    BookmarkApi.deleteBookmark(ServerConnectionManager.getInstance().getSessionId(), ((Bookmark) content).getId());
  }

}
