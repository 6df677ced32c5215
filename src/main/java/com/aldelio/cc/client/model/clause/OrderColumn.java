package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.R;

/**
 * Lists the columns a bookshelf can be sorted by, each carrying a drawable resource for its icon
 * and a string resource for its label. OrderClause saves these by constant name, so renaming or
 * removing a constant breaks stored sort settings.
 */
public enum OrderColumn
{

  /** 最終更新日時 */
  LAST_MODIFIED(R.drawable.bookshelf_sort_last_modified, R.string.bookshelf_order_condition_last_modified),
  /** カテゴリ */
  CATEGORY(R.drawable.bookshelf_sort_category, R.string.bookshelf_order_condition_category),
  /** タイトル */
  TITLE(R.drawable.bookshelf_sort_book_title, R.string.bookshelf_order_condition_book_title),
  /** シリーズタイトル */
  SERIES_TITLE(R.drawable.bookshelf_sort_series_title, R.string.bookshelf_order_condition_series_title),
  /** 著者 */
  AUTHOR(R.drawable.bookshelf_sort_author, R.string.bookshelf_order_condition_author),
  /** 出版社 */
  PUBLISHER(R.drawable.bookshelf_sort_publisher, R.string.bookshelf_order_condition_publisher),
  /** タグ */
  TAG(R.drawable.bookshelf_sort_tag, R.string.bookshelf_order_condition_tag),
  ;

  private final int icon;

  /**
   * String resource id, not text; OrderClause turns it into text through getResourceString.
   */
  private final int description;

  private OrderColumn(int icon, int description)
  {
    this.icon = icon;
    this.description = description;
  }

  public int getIcon()
  {
    return icon;
  }

  public int getDescription()
  {
    return description;
  }

}
