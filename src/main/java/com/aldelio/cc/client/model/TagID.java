/*
 * Identifier for a tag: wraps a long and reports TAG as its content type.
 */
package com.aldelio.cc.client.model;

public class TagID extends ID {

  private static final long serialVersionUID = 1L;

  public TagID(long value) {
    super(value);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.TAG;
  }

}
