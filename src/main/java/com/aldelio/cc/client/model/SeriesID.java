/*
 * Identifier for a series: wraps a long and reports SERIES as its content type.
 */
package com.aldelio.cc.client.model;

public class SeriesID extends ID {

  private static final long serialVersionUID = 1L;

  public SeriesID(long value) {
    super(value);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.SERIES;
  }

}
