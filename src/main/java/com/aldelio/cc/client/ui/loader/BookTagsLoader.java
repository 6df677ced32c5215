/*
 * Fetches the full tag list and then the book, in that order, and returns both as a Pair with the
 * tags first.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.TagApi;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Tag;

import java.util.List;

public class BookTagsLoader extends BaseLoader<Pair<List<Tag>, Book>> {

  private final BookID bookId;

  public BookTagsLoader(Context context, BookID bookId) {
    super(context);
    this.bookId = bookId;
  }

  @Override
  public Pair<List<Tag>, Book> loadInBackground() {
    return this.load();
  }

  public Pair<List<Tag>, Book> load() {
    List<Tag> allTags = TagApi.listTags();
    // The book may come back null; it is passed on in the pair rather than checked here.
    Book book = BookApi.getBook(this.bookId);
    return new Pair<List<Tag>, Book>(allTags, book);
  }

}
