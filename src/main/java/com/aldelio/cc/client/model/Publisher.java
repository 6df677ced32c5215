/*
 * Holds one publisher record as Content: its id, display name, a reference count and the ids of
 * its books. fromJson builds it from a server JSON object by filling the constructor from
 * publisherId, name and referencedCounting, then appending any listed book ids. The caption shown
 * for a publisher is its name.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

public class Publisher implements Content {

  private final PublisherID id;
  private final String name;
  private final int referencedCounting;
  /**
   * Book ids in the order added; getBooks hands out this same list, so edits made by callers
   * change the publisher.
   */
  private final List<Long> books = new ArrayList<Long>();

  public Publisher(PublisherID id, String name, int referencedCounting) {
    this.id = id;
    this.name = name;
    this.referencedCounting = referencedCounting;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.PUBLISHER;
  }

  @Override
  public PublisherID getId() {
    return id;
  }

  @Override
  public String getCaption() {
    return name;
  }

  public String getName() {
    return name;
  }

  public int getReferencedCounting() {
    return referencedCounting;
  }

  public List<Long> getBooks() {
    return books;
  }

  public void addBook(Long bookId) {
    books.add(bookId);
  }

  /**
   * Appends after any ids already held; duplicates are kept.
   */
  public void addBooks(Collection<Long> bookId) {
    books.addAll(bookId);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static Publisher fromJson(JSONObject jsonObj) {
    Publisher tag = new Publisher(new PublisherID(JsonUtils.getValue(jsonObj, "publisherId", Long.class)),
                                  JsonUtils.getValue(jsonObj, "name", String.class),
                                  JsonUtils.getValue(jsonObj, "referencedCounting", Integer.class));

    // A missing or empty books array leaves the list empty rather than failing.
    List<Long> bookIdList = JsonUtils.getList(jsonObj, "books", Long.class);
    if (bookIdList != null && bookIdList.size() > 0) {
      tag.addBooks(bookIdList);
    }
    return tag;
  }

}
