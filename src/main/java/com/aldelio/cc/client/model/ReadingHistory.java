/*
 * Records that a book was opened at a given page, with its title, volume, time read and the pages
 * seen. Histories made on the client start without an id and with the current time, and setId
 * attaches an id later. toJson packs a history for sending, and fromJson rebuilds one from a
 * server object including its id, title and volume. getCaption turns the read time, title and page
 * into the text shown in history lists.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.aldelio.cc.client.util.JsonUtils;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingHistory implements Content {

  private ReadingHistoryID id;
  private final BookID bookId;
  private final PageState pageNo;

  private String title;
  private Integer volume;
  private Date readTime;
  private final List<Integer> readPages = new ArrayList<Integer>();

  /**
   * Leaves id null; readTime starts as the moment of construction.
   */
  public ReadingHistory(BookID bookId, PageState pageNo) {
    this.bookId = bookId;
    this.pageNo = pageNo;
    this.readTime = new Date();
  }
  
  public ReadingHistory(ReadingHistoryID readingHistoryId, BookID bookId, PageState pageNo) {
    this.id     = readingHistoryId;
    this.bookId = bookId;
    this.pageNo = pageNo;
    this.readTime = new Date();
  }

  @Override
  public ContentType getContentType() {
    return ContentType.READ_HISTORY;
  }

  @Override
  public ReadingHistoryID getId() {
    return id;
  }

  public void setId(ReadingHistoryID id) {
    this.id = id;
  }

  /**
   * Fills the history_list_caption format with the formatted read time, the title and the page
   * from pageNo; title is null until setTitle is called.
   */
  @Override
  public String getCaption() {
    return ComicCafeApplication.getFormattedString(R.string.history_list_caption,
                                                   DateFormatUtil.format(this.readTime),
                                                   this.title,
                                                   this.pageNo.getPage());
  }

  public BookID getBookId() {
    return bookId;
  }

  public PageState getPageNo() {
    return pageNo;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Integer getVolume() {
    return volume;
  }

  public void setVolume(Integer volume) {
    this.volume = volume;
  }

  public Date getReadTime() {
    return readTime;
  }

  public void setReadTime(Date readTime) {
    this.readTime = readTime;
  }

  /**
   * Appends to the pages already held instead of replacing them, so calling it twice keeps both
   * sets.
   */
  public void setReadPages(Collection<Integer> pages) {
    this.readPages.addAll(pages);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, org.apache.commons.lang3.builder.ToStringStyle.SHORT_PREFIX_STYLE);
  }

  /**
   * Only bookId, pageNo, readTime and readPages are written; id, title and volume are left out.
   */
  public static JSONObject toJson(ReadingHistory history) {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject();
      jsonObject.put("bookId", history.getBookId().getValue());
      jsonObject.put("pageNo", history.getPageNo().toString());
      if (history.getReadTime() != null) {
        jsonObject.put("readTime", history.getReadTime().getTime());
      }
      // An empty page list writes no readPages key at all.
      if (history.readPages.size() > 0) {
        jsonObject.put("readPages", JsonUtils.toJsonArray(history.readPages));
      }
    } catch (JSONException e) {
      jsonObject = null;
    }

    return jsonObject;
  }

  public static ReadingHistory fromJson(JSONObject jsonObj) {
    ReadingHistory readHistory = new ReadingHistory(new ReadingHistoryID(JsonUtils.getValue(jsonObj, "readHistoryId", Long.class)),
                                                    new BookID(JsonUtils.getValue(jsonObj, "bookId", Long.class)),
                                                    PageState.parse(JsonUtils.getValue(jsonObj, "pageNo", String.class)));

    readHistory.setTitle(JsonUtils.getValue(jsonObj, "title", String.class));
    readHistory.setVolume(JsonUtils.getValue(jsonObj, "volume", Integer.class));
    readHistory.setReadTime(new Date(JsonUtils.getValue(jsonObj, "readTime", Long.class)));

    // readPages is optional and is only read when the key is present.
    if (jsonObj.has("readPages")) {
      readHistory.setReadPages(JsonUtils.getList(jsonObj, "readPages", Integer.class));
    }

    return readHistory;
  }

}
