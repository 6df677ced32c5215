/*
 * The reading direction, each with a short code. parse accepts either the name or the code,
 * ignoring case, and returns null for anything else, including null.
 */
package com.aldelio.cc.client.viewer.page;

public enum PageDirection {

  RIGHT_TO_LEFT("r2l"),
  LEFT_TO_RIGHT("l2r");

  private final String code;

  PageDirection(String code) {
    this.code = code;
  }
  
  public String getCode() {
    return this.code;
  }
  
  public static PageDirection parse(String str) {
    for (PageDirection pd : PageDirection.values()) {
      if (pd.name().equalsIgnoreCase(str) || pd.code.equalsIgnoreCase(str)) {
        return pd;
      }
    }
    return null;
  }

}
