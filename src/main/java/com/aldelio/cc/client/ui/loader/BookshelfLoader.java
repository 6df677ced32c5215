/*
 * Lists the current session's bookshelves through BookshelfApi on a background thread.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.model.Bookshelf;

import java.util.ArrayList;
import java.util.List;

public class BookshelfLoader extends BaseLoader<List<Bookshelf>> {

  public BookshelfLoader(Context context) {
    super(context);
  }

  @Override
  public List<Bookshelf> loadInBackground() {
    return this.load();
  }

  public List<Bookshelf> load() {
    List<Bookshelf> list;
    // The session ID is read only when connected. When offline, a new empty list is returned
    // without contacting the server.
    if (ServerConnectionManager.getInstance().isConnected()) {
      list = BookshelfApi.listBookshelves(ServerConnectionManager.getInstance().getSessionId());
    } else {
      list = new ArrayList<Bookshelf>();
    }
    return list;
  }

}
