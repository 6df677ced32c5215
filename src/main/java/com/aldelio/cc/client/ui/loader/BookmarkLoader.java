/*
 * Lists the current session's bookmarks through BookmarkApi on a background thread.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookmarkApi;
import com.aldelio.cc.client.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkLoader extends BaseLoader<List<Bookmark>> {

  public BookmarkLoader(Context context) {
    super(context);
  }

  @Override
  public List<Bookmark> loadInBackground() {
    return this.load();
  }

  public List<Bookmark> load() {
    List<Bookmark> list;
    // Without a connection no request is made and a new empty list is returned, so this branch
    // never yields null.
    if (ServerConnectionManager.getInstance().isConnected()) {
      list = BookmarkApi.listBookmarks(ServerConnectionManager.getInstance().getSessionId());
    } else {
      list = new ArrayList<Bookmark>();
    }
    return list;
  }

}
