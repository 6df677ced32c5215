/*
 * Which half of a split page is shown, with NONE when pages are not split. parse matches the name
 * or the one-letter code, ignoring case, and returns null when nothing matches.
 */
package com.aldelio.cc.client.viewer.page;

public enum PageLocation {
  
  NONE("n"),
  LEFT("l"),
  RIGHT("r");
  
  private final String code;
  
  private PageLocation(String code) {
    this.code = code;
  }
  
  public String getCode() {
    return this.code;
  }
  
  public static PageLocation parse(String str) {
    for (PageLocation pl : PageLocation.values()) {
      if (pl.name().equalsIgnoreCase(str) || pl.code.equalsIgnoreCase(str)) {
        return pl;
      }
    }
    return null;
  }

}
