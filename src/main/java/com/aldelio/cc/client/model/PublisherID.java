/*
 * Identifier for a publisher: passes the long value to ID and reports PUBLISHER as its content
 * type.
 */
package com.aldelio.cc.client.model;

public class PublisherID extends ID {

  private static final long serialVersionUID = 1L;

  public PublisherID(long value) {
    super(value);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.PUBLISHER;
  }

}
