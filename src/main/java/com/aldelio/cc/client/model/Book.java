/*
 * A mutable book record. The id, series, filename and title are fixed at construction, while the
 * file and catalogue details are filled in by setters, normally from fromJson reading a JSON
 * object. As Content it reports type BOOK and takes its caption from the filename or the title,
 * according to a user setting. Equality and hashing depend only on the id, so two Book objects
 * with the same id match in sets and maps whatever their other fields hold.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONObject;

/**
 * 本を表します。
 *
 */
public class Book implements Content, Serializable {

  /**
   * This is the fixed serial version for Java serialization. Changing the field layout without
   * considering it can break the reading of serialized instances.
   */
  private static final long serialVersionUID = 1L;

  /** シリーズID */
  private final SeriesID seriesId;

  /** ファイル名 */
  private final String filename;

  /** タイトル */
  private final String title;

  /** ISBN番号 */
  private String isbn;

  /** 巻数 */
  private Integer volume;

  /** 巻数(合計) */
  private Integer volumeCount;

  /** ページ数 */
  private Integer pageCount;

  /** ファイルサイズ */
  private Long size;

  /** ファイルハッシュ値 */
  private String hash;

  /** ファイルフォーマット */
  private String format;

  /** 作成日時 */
  private Date creationTime;

  /** 出版日時 */
  private Date publishedDate;

  /** 著者 */
  private final List<Long> authors = new ArrayList<Long>();

  /** タグ */
  private final List<Long> tags = new ArrayList<Long>();

  /** 備考 */
  private String note;

  /** 本ID */
  private final BookID id;

  /**
   * コンストラクタ。
   */
  public Book(BookID id, SeriesID seriesId, String filename, String title) {
    // Only these four values are set here. The optional fields stay null and the author and tag
    // lists start empty until fromJson or the setters fill them.
    this.id = id;
    this.seriesId = seriesId;
    this.filename = filename;
    this.title = title;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ContentType getContentType() {
    return ContentType.BOOK;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BookID getId() {
    return this.id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCaption() {
    // The preference is read on every call, so captions follow a change to SHOW_FILENAME_IN_LIST
    // without rebuilding the Book.
    return AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_FILENAME_IN_LIST) ? this.filename : this.title;
  }

  /** @return seriesId */
  public SeriesID getSeriesId() {
    return this.seriesId;
  }

  /** @return filename */
  public String getFilename() {
    return this.filename;
  }

  /** @return title */
  public String getTitle() {
    return this.title;
  }

  /** @return String isbn */
  public String getIsbn() {
    return this.isbn;
  }

  /**
   * ISBNを設定します。
   *
   * @param isbn
   *          String
   */
  public void setIsbn(String isbn) {
    this.isbn = isbn;
  }

  /** @return volume */
  public Integer getVolume() {
    return this.volume;
  }

  /**
   * 巻数を設定します。
   *
   * @param volume
   *          Integer
   */
  public void setVolume(Integer volume) {
    this.volume = volume;
  }

  /** @return volumeCount */
  public Integer getVolumeCount() {
    return this.volumeCount;
  }

  /**
   * 巻数(合計)を設定します。
   *
   * @param volumeCount
   *          Integer
   */
  public void setVolumeCount(Integer volumeCount) {
    this.volumeCount = volumeCount;
  }

  /** @return pageCount */
  public Integer getPageCount() {
    return this.pageCount;
  }

  /**
   * ページ数を設定します。
   *
   * @param pageCount
   *          Integer
   */
  public void setPageCount(Integer pageCount) {
    this.pageCount = pageCount;
  }

  /** @return size */
  public Long getSize() {
    return this.size;
  }

  /**
   * ファイルサイズを設定します。
   *
   * @param size
   *          Long
   */
  public void setSize(Long size) {
    this.size = size;
  }

  /** @return hash */
  public String getHash() {
    return this.hash;
  }

  /**
   * ハッシュ値を設定します。
   *
   * @param hash
   *          String
   */
  public void setHash(String hash) {
    this.hash = hash;
  }

  /** @return format */
  public String getFormat() {
    return this.format;
  }

  /**
   * ファイルフォーマットを設定します。
   *
   * @param format
   *          String
   */
  public void setFormat(String format) {
    this.format = format;
  }

  /** @return creationTime */
  public Date getCreationTime() {
    return this.creationTime;
  }

  /**
   * 作成日時を設定します。
   *
   * @param creationTime
   *          Date
   */
  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  /** @return publishedDate */
  public Date getPublishedDate() {
    return this.publishedDate;
  }

  /**
   * リリース日時を設定します。
   *
   * @param publishedDate
   *          Date
   */
  public void setPublishedDate(Date publishedDate) {
    this.publishedDate = publishedDate;
  }

  /** @return authors */
  public List<Long> getAuthors() {
    // Returns the backing list itself, so changes a caller makes to it change this Book's authors.
    return this.authors;
  }

  public void addAuthors(List<Long> authors) {
    // Appends the elements in order and keeps duplicates; the caller's list object itself is not
    // retained.
    this.authors.addAll(authors);
  }

  /** @return tags */
  public List<Long> getTags() {
    // Like getAuthors, this hands out the live tag list.
    return this.tags;
  }

  public void addTags(List<Long> tags) {
    this.tags.addAll(tags);
  }

  /** @return note */
  public String getNote() {
    return this.note;
  }

  /** note 備考 */
  public void setNote(String note) {
    this.note = note;
  }

  /**
   * ファイルがPDFかどうか判定します。
   *
   * @return ファイルがPDFの場合にtrue
   */
  public boolean isPDF() {
    // Compares the stored format text case-insensitively, so "pdf" counts and a null format gives
    // false.
    return "PDF".equalsIgnoreCase(this.format);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash comes from the id alone so that it stays consistent with equals. A null id gives
    // 31; otherwise the result is 31 plus the id's hash.
    result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Uses an exact class match rather than instanceof, so a subclass instance never equals a
    // plain Book.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    Book other = (Book) obj;
    // Two books with null ids are equal; otherwise ID.equals decides.
    if (this.id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!this.id.equals(other.id)) {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }

  public static Book fromJson(JSONObject json) {
    // The constructor values are read unconditionally. filePath becomes the filename, which is
    // what getCaption shows when the filename setting is on.
    Book book = new Book(new BookID(JsonUtils.getValue(json, "bookId", Long.class)),
        new SeriesID(JsonUtils.getValue(json, "seriesId", Long.class)),
        JsonUtils.getValue(json, "filePath", String.class),
        JsonUtils.getValue(json, "title", String.class));
    // Each optional key is applied only when present, so an absent key leaves its field null.
    if (json.has("isbn")) {
      book.setIsbn(JsonUtils.getValue(json, "isbn", String.class));
    }
    if (json.has("volume")) {
      book.setVolume(JsonUtils.getValue(json, "volume", Integer.class));
    }
    if (json.has("volumeCount")) {
      book.setVolumeCount(JsonUtils.getValue(json, "volumeCount", Integer.class));
    }
    if (json.has("pageCount")) {
      book.setPageCount(JsonUtils.getValue(json, "pageCount", Integer.class));
    }
    if (json.has("size")) {
      book.setSize(JsonUtils.getValue(json, "size", Long.class));
    }
    if (json.has("hash")) {
      book.setHash(JsonUtils.getValue(json, "hash", String.class));
    }
    if (json.has("filePath")) {
      // The format is derived, not read: the filePath extension is upper-cased. So
      // "series/vol01.pdf" gives "PDF" and isPDF returns true, while a path without an extension
      // yields an empty format.
      book.setFormat(FilenameUtils.getExtension(JsonUtils.getValue(json, "filePath", String.class)).toUpperCase());
    }
    if (json.has("creationTime")) {
      // creationTime and publishedDate are read as epoch milliseconds into Date.
      book.setCreationTime(new Date(JsonUtils.getValue(json, "creationTime", Long.class)));
    }
    if (json.has("publishedDate")) {
      book.setPublishedDate(new Date(JsonUtils.getValue(json, "publishedDate", Long.class)));
    }
    if (json.has("note")) {
      book.setNote(JsonUtils.getValue(json, "note", String.class));
    }
    // Lists are added only when present and non-empty; a null from getList leaves the empty list
    // in place.
    List<Long> tagIds = JsonUtils.getList(json, "tags", Long.class);
    if (tagIds != null && tagIds.size() > 0) {
      book.addTags(tagIds);
    }
    List<Long> authorIds = JsonUtils.getList(json, "authors", Long.class);
    if (authorIds != null && authorIds.size() > 0) {
      book.addAuthors(authorIds);
    }

    return book;
  }
}
