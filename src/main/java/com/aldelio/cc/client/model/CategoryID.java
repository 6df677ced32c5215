/*
 * A typed wrapper around a long category id whose content type is CATEGORY.
 */
package com.aldelio.cc.client.model;

/**
 * カテゴリID
 *
 */
public class CategoryID extends ID {
  private static final long serialVersionUID = -3140708696112183020L;
  public CategoryID(long value) {super(value);}
  @Override
  public ContentType getContentType() {return ContentType.CATEGORY;}
}
