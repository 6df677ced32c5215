/*
 * A bookmark on one page of a book, exposed as Content of type BOOKMARK, with a caption that
 * combines the title and the page number. New bookmarks are created from a book id and a page
 * state and converted by toJson. fromJson rebuilds stored bookmarks with their id, title, volume
 * and creation time. Only bookId, pageNo and creationTime go into toJson, so the id, title and
 * volume come only from fromJson or the setters.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.JsonUtils;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク
 *
 */
public class Bookmark implements Content {

  /** 本ID */
  private final BookID bookId;

  /** ページ */
  private final PageState pageNo;

  /** タイトル */
  private String title;

  /** 巻数 */
  private Integer volume;

  /** ブックマークID */
  private BookmarkID id;

  /** 作成日時 */
  private Date creationTime;

  /**
   * コンストラクタ
   *
   * @param bookId {@link #bookId}
   * @param pageNo {@link #pageNo}
   */
  public Bookmark(BookID bookId, PageState pageNo) {
    // No id is set here, so getId returns null until setId is called.
    this.bookId = bookId;
    this.pageNo = pageNo;

    // Both constructors stamp the current time; fromJson then overwrites it with the stored value.
    this.creationTime = new Date();
  }

  /**
   * コンストラクタ
   *
   * @param id {@link #id}
   * @param bookId {@link #bookId}
   * @param pageNo {@link #pageNo}
   */
  public Bookmark(BookmarkID id, BookID bookId, PageState pageNo) {
    this.id = id;
    this.bookId = bookId;
    this.pageNo = pageNo;

    this.creationTime = new Date();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ContentType getContentType() {
    return ContentType.BOOKMARK;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BookmarkID getId() {
    return this.id;
  }

  public void setId(BookmarkID id) {
    this.id = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCaption() {
    // Formats the stored title together with the page number taken from pageNo. The title comes
    // from setTitle or fromJson.
    return ComicCafeApplication.getFormattedString(R.string.bookmark_list_caption, this.title,
        this.pageNo.getPage());
  }

  /** @return bookId */
  public BookID getBookId() {
    return this.bookId;
  }

  /** @return pageNo */
  public PageState getPageNo() {
    return this.pageNo;
  }

  /** @return title */
  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** @return volume */
  public Integer getVolume() {
    return this.volume;
  }

  public void setVolume(Integer volume) {
    this.volume = volume;
  }

  /** @return creationTime */
  public Date getCreationTime() {
    return this.creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, org.apache.commons.lang3.builder.ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static JSONObject toJson(Bookmark bookmark) {
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put("bookId", bookmark.getBookId().getValue());
      // The page state is written in its string form; fromJson reads it back with PageState.parse.
      json.put("pageNo", bookmark.getPageNo().toString());
      // creationTime is omitted when null rather than written as JSON null.
      if (bookmark.getCreationTime() != null) {
        json.put("creationTime", bookmark.getCreationTime().getTime());
      }
    } catch (JSONException e) {
      // Any put failure yields null instead of a partial object, so callers must check the result.
      json = null;
    }

    return json;
  }

  public static Bookmark fromJson(JSONObject json) {
    Bookmark bookmark = new Bookmark(
        new BookmarkID(JsonUtils.getValue(json, "bookmarkId", Long.class)),
        new BookID(JsonUtils.getValue(json, "bookId", Long.class)),
        PageState.parse(JsonUtils.getValue(json, "pageNo", String.class)));
    bookmark.setTitle(JsonUtils.getValue(json, "title", String.class));
    bookmark.setVolume(JsonUtils.getValue(json, "volume", Integer.class));
    // Read as epoch milliseconds, the same unit that toJson writes.
    bookmark.setCreationTime(new Date(JsonUtils.getValue(json, "creationTime", Long.class)));
    
    return bookmark;
  }
}
