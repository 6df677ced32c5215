/*
 * An immutable author record, exposed as Content of type AUTHOR and built from a JSON object by
 * fromJson. Its caption is simply the author name.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.util.JsonUtils;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

/**
 * 作者情報
 *
 */
public class Author implements Content {

  /** 作者ID */
  private final AuthorID id;

  /** 作者名 */
  private final String name;

  /** 検索用名前 */
  private final String searchName;

  /** 参照されている数 */
  private final int referencedCounting;

  /**
   * コンストラクタ
   *
   * @param id 作者ID
   * @param name 作者名
   * @param searchName 検索用名前
   */
  public Author(AuthorID id, String name, String searchName, int referencedCounting) {
    this.id = id;
    this.name = name;
    this.searchName = searchName;
    this.referencedCounting = referencedCounting;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ContentType getContentType() {
    return ContentType.AUTHOR;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AuthorID getId() {
    // The return type is narrowed from the Content signature, so callers get an AuthorID without a
    // cast.
    return this.id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCaption() {
    // The caption and getName return the same field. searchName is kept separately and is not used
    // for display here.
    return this.name;
  }

  /** @return name */
  public String getName() {
    return this.name;
  }

  /** @return searchName */
  public String getSearchName() {
    return this.searchName;
  }

  /** @return referencedCounting */
  public int getReferencedCounting() {
    return this.referencedCounting;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * Reads authorId, name, searchName and referencedCounting. The Long id is unboxed into
   * AuthorID's long constructor, and the Integer count is unboxed into the constructor's int
   * parameter.
   */
  public static Author fromJson(JSONObject json) {
    return new Author(new AuthorID(JsonUtils.getValue(json, "authorId", Long.class)),
        JsonUtils.getValue(json, "name", String.class),
        JsonUtils.getValue(json, "searchName", String.class),
        JsonUtils.getValue(json, "referencedCounting", Integer.class));
  }
}
