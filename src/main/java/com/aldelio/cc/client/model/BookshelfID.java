/*
 * A typed wrapper around a long bookshelf id whose content type is BOOKSHELF.
 */
package com.aldelio.cc.client.model;

public class BookshelfID extends ID {
  private static final long serialVersionUID = 1L;
  public BookshelfID(long value) {super(value);}
  @Override
  public ContentType getContentType() {return ContentType.BOOKSHELF;}
}
