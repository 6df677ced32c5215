/*
 * Holds one tag as Content: its id, keyword, a reference count and the ids of tagged books.
 * fromJson fills the constructor from tagId, keyword and referencedCounting, then appends any
 * listed book ids; the caption is the keyword.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

public class Tag implements Content {

  private final TagID id;
  private final String keyword;
  private final int referencedCounting;
  /**
   * getBooks returns this same list, so edits made by callers change the tag.
   */
  private final List<Long> books = new ArrayList<Long>();

  public Tag(TagID id, String keyword, int referencedCounting) {
    this.id = id;
    this.keyword = keyword;
    this.referencedCounting = referencedCounting;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.TAG;
  }

  @Override
  public TagID getId() {
    return id;
  }

  @Override
  public String getCaption() {
    return keyword;
  }

  public String getKeyword() {
    return keyword;
  }

  public int getReferencedCounting() {
    return referencedCounting;
  }

  public List<Long> getBooks() {
    return this.books;
  }

  public void addBook(Long bookId) {
    this.books.add(bookId);
  }

  /**
   * Appends after existing ids; duplicates are kept.
   */
  public void addBooks(Collection<Long> bookId) {
    this.books.addAll(bookId);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static Tag fromJson(JSONObject jsonObj) {
    Tag tag = new Tag(new TagID(JsonUtils.getValue(jsonObj, "tagId", Long.class)),
                      JsonUtils.getValue(jsonObj, "keyword", String.class),
                      JsonUtils.getValue(jsonObj, "referencedCounting", Integer.class));

    // A missing or empty books array leaves the list empty rather than failing.
    List<Long> bookIdList = JsonUtils.getList(jsonObj, "books", Long.class);
    if (bookIdList != null && bookIdList.size() > 0) {
      tag.addBooks(bookIdList);
    }
    return tag;
  }

}
