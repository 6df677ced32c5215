/*
 * Lists the extra filters a book search can apply. Each one pairs a label string, an icon and a
 * lowercase alias, so it can be shown as a menu entry and stored as text. fromString maps a stored
 * alias back to its constant.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.adapter.MenuEntry;

/**
 * 追加検索条件
 *
 */
public enum AdditionalSearchCondition implements MenuEntry {

  /** 条件なし */
  NONE(R.string.book_search_condition_none, R.drawable.search_condition_none, "none"),

  /** 完結 */
  COMPLETED_BOOK(R.string.completed_book, R.drawable.search_condition_completed, "completed_book"),

  /** 未完結 */
  NOT_COMPLETED_BOOK(R.string.uncompleted_book, R.drawable.search_condition_uncompleted, "not_completed_book"),

  /** 欠巻あり */
  MISSING_ISSUE(R.string.book_search_condition_missing_issue, R.drawable.search_condition_missing_issue, "missing_issue"),

  /** ISBN不明 */
  UNKNOWN_ISBN(R.string.book_search_condition_unknown_isbn, R.drawable.search_condition_unknown_isbn, "unknown_isbn"),

  /** 作者不明 */
  UNKNOWN_AUTHER(R.string.book_search_condition_unknown_author, R.drawable.search_condition_unknown_author, "unknown_auther"),

  /** 出版社不明 */
  UNKNOWN_PUBLISHER(R.string.book_search_condition_unknown_publisher, R.drawable.search_condition_unknown_publisher, "unknown_publisher");

  /**
   * The two resource ids are read through the MenuEntry getters. The alias is the text that
   * fromString matches against.
   */
  private final int textId;
  private final int iconId;
  private final String alias;

  private AdditionalSearchCondition(int txtId, int iconId, String alias) {
    this.textId = txtId;
    this.iconId = iconId;
    this.alias = alias;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public int getTextId() {
    return this.textId;
  }

  @Override
  public int getIconId() {
    return this.iconId;
  }

  @Override
  public boolean isShowArrow() {
    // No search condition opens a submenu, so every entry reports no arrow.
    return false;
  }

  public String getAlias() {
    return this.alias;
  }

  /**
   * A linear, case-insensitive scan: "Completed_Book" gives COMPLETED_BOOK. An unknown or null
   * alias matches nothing and returns null, so callers must handle that result.
   */
  public static AdditionalSearchCondition fromString(String alias) {
    for (AdditionalSearchCondition val : AdditionalSearchCondition.values()) {
      if (val.alias.equalsIgnoreCase(alias)) {
        return val;
      }
    }

    return null;
  }
}
