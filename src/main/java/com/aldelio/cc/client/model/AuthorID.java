/*
 * A typed wrapper around a long author id whose content type is AUTHOR.
 */
package com.aldelio.cc.client.model;

/**
 * 作者ID
 *
 */
public class AuthorID extends ID {
  private static final long serialVersionUID = 1L;
  public AuthorID(long value) {super(value);}
  @Override
  public ContentType getContentType() {return ContentType.AUTHOR;}
}
