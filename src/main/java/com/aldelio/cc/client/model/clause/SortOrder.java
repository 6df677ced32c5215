/*
 * Gives the two sort directions, each with a label string resource and an icon drawable, and
 * reports its enum type as SortOrder through SelectableEnum.
 */
package com.aldelio.cc.client.model.clause;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.SelectableEnum;

public enum SortOrder implements SelectableEnum
{

  ASCENDING(R.string.sort_order_ascending, R.drawable.list_sort_ascending),

  DESCENDING(R.string.sort_order_descending, R.drawable.list_sort_descending),

  ;

  private final int textId;

  private final int iconId;

  /**
   * Takes the text first and the icon second, the reverse of OrderColumn's constructor order.
   */
  private SortOrder(int textId, int iconId)
  {
    this.textId = textId;
    this.iconId = iconId;
  }

  @Override
  public int getTextId()
  {
    return textId;
  }

  @Override
  public int getIconId()
  {
    return iconId;
  }

  @Override
  public EnumType getEnumType()
  {
    return EnumType.SortOrder;
  }
}
