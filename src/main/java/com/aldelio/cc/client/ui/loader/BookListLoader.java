/*
 * Loads books either for a series or for an explicit list of book IDs, depending on which
 * constructor was used, and collects them into a new list.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.SeriesID;

import java.util.ArrayList;
import java.util.List;

public class BookListLoader extends BaseLoader<List<Book>> {

  private final List<BookID> bookIds;

  private final SeriesID seriesId;

  public BookListLoader(Context context, List<BookID> bookIds) {
    super(context);
    this.bookIds = bookIds;
    this.seriesId = null;
  }

  public BookListLoader(Context context, SeriesID seriesId) {
    super(context);
    this.bookIds = null;
    this.seriesId = seriesId;
  }

  @Override
  public List<Book> loadInBackground() {
    return this.load();
  }

  public List<Book> load() {
    List<Book> books = new ArrayList<Book>();

    // The series takes precedence when it is set. With neither a series nor a non-empty ID list,
    // no call is made and an empty list is returned.
    if(seriesId != null) {
      books.addAll(SeriesApi.listBooksBySeries(seriesId));
    } else if(bookIds != null && bookIds.size() >  0) {
      books.addAll(BookApi.getBooksById(bookIds));
    }

    return books;
  }

}
