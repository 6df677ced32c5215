/*
 * Models a series as Content, identified by its id, with a title, completion flag, cover book,
 * book count, book ids and tag ids. fromJson picks the id type from the JSON: a non-empty books
 * list yields a SeriesContainerID that carries those books, and anything else yields a plain
 * SeriesID. getContentType reads from the id, so that choice decides whether the series reports
 * SERIES or SERIES_CONTAINER. Equality and hashing use the id alone.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

public class Series implements Content, Serializable {

  private static final long serialVersionUID = 1L;

  private final SeriesID id;
  private final String title;
  private final boolean completion;
  private BookID coverBookId;
  private int bookCount;
  private final List<BookID> books = new ArrayList<BookID>();
  private final List<Long> tags = new ArrayList<Long>();

  public Series(SeriesID id, String title, boolean completion) {
    this.id = id;
    this.title = title;
    this.completion = completion;
  }

  /**
   * A null id falls back to SERIES.
   */
  @Override
  public ContentType getContentType() {
    return id != null ? id.getContentType() : ContentType.SERIES;
  }

  @Override
  public SeriesID getId() {
    return id;
  }

  @Override
  public String getCaption() {
    return title;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCompletion() {
    return completion;
  }

  public BookID getCoverBookId() {
    return coverBookId;
  }

  public void setCoverBookId(BookID coverBookId) {
    this.coverBookId = coverBookId;
  }

  public int getBookCount() {
    return bookCount;
  }

  public void setBookCount(int count) {
    this.bookCount = count;
  }

  public List<BookID> getBooks() {
    return books;
  }

  public void addBook(BookID bookId) {
    this.books.add(bookId);
  }

  /**
   * Wraps each Long as a new BookID and appends it after any existing entries.
   */
  public void addBooks(Collection<Long> bookIds) {
    Iterator<Long> iterator = bookIds.iterator();
    while (iterator.hasNext()) {
      Long bookId = iterator.next();
      this.books.add(new BookID(bookId.longValue()));
    }
  }

  public List<Long> getTags() {
    return tags;
  }

  public void addTags(List<Long> tags) {
    this.tags.addAll(tags);
  }

  /**
   * Built from id alone to stay consistent with equals; title, books and tags play no part.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class match is required, so a subclass instance never equals a Series.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Series other = (Series) obj;
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!id.equals(other.id)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static Series fromJson(JSONObject jsonObj) {

    List<Long> bookIdList = JsonUtils.getList(jsonObj, "books", Long.class);

    Series series;
    // Example: books [5, 8] gives a SeriesContainerID holding BookIDs 5 and 8, and the same ids
    // are also added to the series' own list as separate BookID objects.
    if (bookIdList != null && bookIdList.size() > 0) {
      series = new Series(new SeriesContainerID(JsonUtils.getValue(jsonObj, "seriesId", Long.class),
                                                bookIdList),
                                                JsonUtils.getValue(jsonObj, "title", String.class),
                                                JsonUtils.getValue(jsonObj, "completion", Boolean.class));
      series.addBooks(bookIdList);
    } else {
      series = new Series(new SeriesID(JsonUtils.getValue(jsonObj, "seriesId", Long.class)),
                          JsonUtils.getValue(jsonObj, "title", String.class),
                          JsonUtils.getValue(jsonObj, "completion", Boolean.class));
    }

    // coverBookId and bookCount are optional; without them coverBookId stays null and bookCount
    // stays 0.
    if (jsonObj.has("coverBookId")) {
      series.setCoverBookId(new BookID(JsonUtils.getValue(jsonObj, "coverBookId", Long.class)));
    }

    if (jsonObj.has("bookCount")) {
      series.setBookCount(JsonUtils.getValue(jsonObj, "bookCount", Integer.class));
    }

    // Tags are added only for a non-null, non-empty list.
    List<Long> tags = JsonUtils.getList(jsonObj, "tags", Long.class);
    if (tags != null && tags.size() > 0) {
      series.addTags(tags);
    }

    return series;
  }

}
