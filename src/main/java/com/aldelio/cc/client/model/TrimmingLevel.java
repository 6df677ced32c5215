/*
 * Margin trimming levels from OFF to LV5, each with a numeric value, a label and an icon, plus a
 * lookup from the numeric value.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum TrimmingLevel implements SelectableEnum {

  OFF(0, R.string.trimming_level_off, R.drawable.list_trim_margins_off),
  LV1(1, R.string.trimming_level_1, R.drawable.list_trim_margins_lv1),
  LV2(2, R.string.trimming_level_2, R.drawable.list_trim_margins_lv2),
  LV3(3, R.string.trimming_level_3, R.drawable.list_trim_margins_lv3),
  LV4(4, R.string.trimming_level_4, R.drawable.list_trim_margins_lv4),
  LV5(5, R.string.trimming_level_5, R.drawable.list_trim_margins_lv5),
  ;

  private final int value;
  private final int textId;
  private final int iconId;

  private TrimmingLevel(int value, int textId, int iconId) {
    this.value = value;
    this.textId = textId;
    this.iconId = iconId;
  }

  @Override
  public int getTextId() {
    return textId;
  }

  @Override
  public int getIconId() {
    return iconId;
  }

  @Override
  public EnumType getEnumType() {
    return EnumType.TrimmingLevel;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Overloads the built-in valueOf(String) with an int lookup by linear search; unmatched values
   * fall back to OFF, so 3 gives LV3 while 7 or -1 gives OFF.
   */
  public static TrimmingLevel valueOf(int value) {
    for (TrimmingLevel level : TrimmingLevel.values()) {
      if (level.getValue() == value) {
        return level;
      }
    }
    return TrimmingLevel.OFF;
  }

}
