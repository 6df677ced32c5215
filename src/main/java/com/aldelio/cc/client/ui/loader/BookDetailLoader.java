/*
 * Loads the data for one book on a background thread. It fetches the book first, then its authors,
 * publisher and tags through separate BookApi calls, and bundles all four in a BookDetail.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Tag;

import java.util.List;

public class BookDetailLoader extends BaseLoader<BookDetailLoader.BookDetail> {

  private final BookID bookId;

  public BookDetailLoader(Context context, BookID bookId) {
    super(context);

    this.bookId = bookId;
  }

  @Override
  public BookDetail loadInBackground() {
    return this.load();
  }

  /**
   * Holds the four results in final fields so they arrive as a single loader value.
   */
  public static class BookDetail {

    private final Book book;

    private final List<Author> authors;

    private final Publisher publisher;

    private final List<Tag> tags;

    public BookDetail(Book book, List<Author> authors, Publisher publisher, List<Tag> tags) {
      this.book = book;
      this.authors = authors;
      this.publisher = publisher;
      this.tags = tags;
    }

    public Book getBook() {
      return book;
    }

    public List<Author> getAuthors() {
      return authors;
    }

    public Publisher getPublisher() {
      return publisher;
    }

    public List<Tag> getTags() {
      return tags;
    }
  }

  public BookDetail load() {
    // If the book lookup returns null, the result is null and the other three calls are skipped. A
    // null result also makes BaseLoader reload on the next start.
    Book book = BookApi.getBook(this.bookId);
    return book == null ? null : new BookDetail(book,
      BookApi.getAuthors(bookId),
      BookApi.getPublisher(bookId),
      BookApi.getTags(bookId));
  }
}
