/*
 * A series identifier that also carries the ids of the books in the series, reporting
 * SERIES_CONTAINER as its content type.
 */
package com.aldelio.cc.client.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SeriesContainerID extends SeriesID {

  private static final long serialVersionUID = 1L;

  private final List<BookID> books = new ArrayList<BookID>();

  public SeriesContainerID(long value) {
    super(value);
  }

  /**
   * Converts each Long to a BookID in iteration order; getBooks returns this live list, and
   * addBook appends to it.
   */
  public SeriesContainerID(long value, Collection<Long> bookIds) {
    super(value);
    Iterator<Long> iterator = bookIds.iterator();
    while (iterator.hasNext()) {
      Long bookId = iterator.next();
      this.books.add(new BookID(bookId.longValue()));
    }
  }

  public void addBook(BookID bookId) {
    this.books.add(bookId);
  }

  public List<BookID> getBooks() {
    return books;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.SERIES_CONTAINER;
  }

}
