/*
 * A typed wrapper around a long bookmark id whose content type is BOOKMARK.
 */
package com.aldelio.cc.client.model;

/**
 * ブックマークID
 *
 */
public class BookmarkID extends ID {
  private static final long serialVersionUID = 1L;
  public BookmarkID(long value) {super(value);}
  @Override
  public ContentType getContentType() {return ContentType.BOOKMARK;}
}
