/*
 * Identifier for a reading history: wraps a long in ID and reports READ_HISTORY as its content
 * type.
 */
package com.aldelio.cc.client.model;

public class ReadingHistoryID extends ID {

  private static final long serialVersionUID = 1L;

  public ReadingHistoryID(long value) {
    super(value);
  }

  @Override
  public ContentType getContentType() {
    return ContentType.READ_HISTORY;
  }

}
