/*
 * A fixed set of bookshelf icons, each with a numeric id and a drawable resource. valueOf(int)
 * turns a stored id back into its icon.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum BookshelfIcon {
  
  /** デフォルト */
  DEFAULT(1, R.drawable.bookshelf_icon_default),
  
  /** カテゴリ */
  CATEGORY(2, R.drawable.bookshelf_icon_category),
  
  /** タグ */
  TAG(3, R.drawable.bookshelf_icon_tag),
  
  /** 出版社 */
  PUBLISHER(4, R.drawable.bookshelf_icon_publisher),
  
  /** 著者 */
  AUTHOR(5, R.drawable.bookshelf_icon_author),
  
  /** ペン */
  PEN(6, R.drawable.bookshelf_icon_pen),
  
  /** 履歴 */
  HISTORY(7, R.drawable.bookshelf_icon_history),
  
  /** ブックマーク */
  BOOKMARK(8, R.drawable.bookshelf_icon_bookmark),
  
  /** 最近読んだ */
  RECENTLY(9, R.drawable.bookshelf_icon_recently),
  
  /** 完結 */
  COMPLETE(10, R.drawable.bookshelf_icon_complete),
  
  /** 進行中 */
  PROGRESS(11, R.drawable.bookshelf_icon_progress),
  
  /** 更新 */
  LAST_MODIFIED(12, R.drawable.bookshelf_icon_last_modified),
  
  /** ロック */
  LOCK(13, R.drawable.bookshelf_icon_lock),
  
  /** 検索 */
  SEARCH(14, R.drawable.bookshelf_icon_search),
  
  /** 拡大鏡 */
  ZOOM(15, R.drawable.bookshelf_icon_zoom),
  
  /** 小説 */
  NOVEL(16, R.drawable.bookshelf_icon_novel),
  
  /** コミック */
  COMIC(17, R.drawable.bookshelf_icon_comic),
  
  /** 雑誌 */
  MAGAZINE(18, R.drawable.bookshelf_icon_magazine);
  
  /**
   * The ids run from 1 to 18 and are unique, which lets valueOf(int) return the first match.
   */
  private final int id;
  
  private final int resourceId;
  
  /**
   * Overloads the generated valueOf(String). It scans every constant and falls back to DEFAULT for
   * an unknown id: 10 gives COMPLETE, while 0 or 99 gives DEFAULT, never null.
   */
  public static BookshelfIcon valueOf(int id) {
    for (BookshelfIcon item : values()) {
      if (item.getId() == id) {
        return item;
      }
    }
    return DEFAULT;
  }
  
  private BookshelfIcon(int id, int resouceId) {
    this.id = id;
    this.resourceId = resouceId;
  }

  /** @return id */
  public int getId() {
    return this.id;
  }

  /** @return resourceId */
  public int getResourceId() {
    // This is the drawable to render, as distinct from getId, which is the value used for lookup.
    return this.resourceId;
  }
  
}
