/*
 * Loads the books of the given book's series through SeriesApi, using the series ID stored on the
 * book; the book must be non-null when load runs.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Book;

import java.util.List;

public class SeriesBookLoader extends BaseLoader<List<Book>> {

  private final Book book;

  public SeriesBookLoader(Context context, Book book) {
    super(context);
    this.book = book;
  }

  @Override
  public List<Book> loadInBackground() {
    return this.load();
  }

  public List<Book> load() {
    return SeriesApi.listBooksBySeries(this.book.getSeriesId());
  }
}
