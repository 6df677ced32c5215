/*
 * The page layout mode: a single page, each page split into halves, or two pages merged. Each
 * constant carries a string and a drawable resource, exposed through SelectableEnum for selection
 * lists. Each also has a one-letter code used in PageState strings. parse accepts the name or the
 * code, ignoring case, and returns null otherwise.
 */
package com.aldelio.cc.client.viewer.page;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.SelectableEnum;

public enum PageOperation implements SelectableEnum {
  
  NONE(R.string.page_operation_normal_page, R.drawable.list_normal_page, "n"),
  SPLIT(R.string.page_operation_split_page, R.drawable.list_split_page, "s"),
  MERGE(R.string.page_operation_merge_page, R.drawable.list_merge_page, "m");
  
  private final String code;
  private final int textId;
  private final int iconId;
  
  private PageOperation(int textId, int iconId, String code) {
    this.code = code;
    this.textId = textId;
    this.iconId = iconId;
  }
  
  public String getCode() {
    return this.code;
  }
  
  @Override
  public int getTextId() {
    return this.textId;
  }
  
  @Override
  public int getIconId() {
    return this.iconId;
  }

  @Override
  public EnumType getEnumType() {
    return EnumType.PageOperation;
  }
  
  public static PageOperation parse(String str) {
    for (PageOperation po : PageOperation.values()) {
      if (po.name().equalsIgnoreCase(str) || po.code.equalsIgnoreCase(str)) {
        return po;
      }
    }
    return null;
  }
}
