/*
 * Page display modes for the viewer, each carrying a label and an icon resource, with
 * case-insensitive lookup by name.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum ViewMode implements SelectableEnum {
  FIT_SCREEN(R.string.view_mode_fit_screen, R.drawable.list_fit_screen),
  FIT_WIDTH(R.string.view_mode_fit_width, R.drawable.list_fit_width),
  FIT_HEIGHT(R.string.view_mode_fit_height, R.drawable.list_fit_height),
  FULL_SIZE(R.string.view_mode_original_size, R.drawable.list_original_size),
  FULL_SCREEN(R.string.view_mode_full_screen, R.drawable.list_full_screen),
  ;

  private final int textId;
  private final int iconId;

  private ViewMode(int textId, int iconId) {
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
    return EnumType.ViewMode;
  }

  /**
   * Matches constant names ignoring case, so fit_width gives FIT_WIDTH; a null or unknown name
   * gives null, since equalsIgnoreCase(null) is false.
   */
  public static ViewMode fromString(String name) {
    for (ViewMode v : ViewMode.values()) {
      if (v.name().equalsIgnoreCase(name)) {
        return v;
      }
    }

    return null;
  }

}
