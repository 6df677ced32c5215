/*
 * Loads the books that BookApi reports as sharing an author with the given book, keyed by that
 * book's ID; the book must be non-null when load runs.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.model.Book;

import java.util.List;

public class RelatedBookLoader extends BaseLoader<List<Book>> {

  private final Book book;

  public RelatedBookLoader(Context context, Book book) {
    super(context);
    this.book = book;
  }

  @Override
  public List<Book> loadInBackground() {
    return this.load();
  }

  public List<Book> load() {
    return BookApi.getSameAuthorBooks(this.book.getId());
  }

}
