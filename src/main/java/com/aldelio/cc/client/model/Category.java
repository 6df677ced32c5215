/*
 * Library content of type CATEGORY whose caption is its name, built directly or from a JSON
 * object.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

/**
 * A folder of the library that holds series and child categories.
 */
public class Category implements Content {

  private final CategoryID id;
  private final String name;

  public Category(CategoryID id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.CATEGORY;
  }

  @Override
  public CategoryID getId() {
    return id;
  }

  @Override
  public String getCaption() {
    return name;
  }

  @Override
  public String toString() {
    // Reflection lists the id and name fields with the short class name as prefix.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * Reads categoryId and name.
   */
  public static Category fromJson(JSONObject jsonObj) {
    // The categoryId number is wrapped in a CategoryID, and the name becomes the caption.
    return new Category(new CategoryID(JsonUtils.getValue(jsonObj, "categoryId", Long.class)),
                        JsonUtils.getValue(jsonObj, "name", String.class));
  }

}
