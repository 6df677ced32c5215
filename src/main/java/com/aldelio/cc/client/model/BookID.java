/*
 * A typed wrapper around a long book id whose content type is BOOK.
 */
package com.aldelio.cc.client.model;

/**
 * 本ID
 *
 */
public class BookID extends ID {
  private static final long serialVersionUID = 1L;
  public BookID(long value) {super(value);}
  @Override
  public ContentType getContentType() {return ContentType.BOOK;}
}
