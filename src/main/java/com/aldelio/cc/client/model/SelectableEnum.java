/*
 * Common face of option enums: each constant supplies a text resource id, an icon resource id and
 * an EnumType naming its enum.
 */
package com.aldelio.cc.client.model;

import java.io.Serializable;

public interface SelectableEnum extends Serializable {

  public enum EnumType {
    InterpolationType,
    ImageRotation,
    ViewMode,
    PageOperation,
    PdfEngine,
    TrimmingLevel,
    Function,
    FileSorting,
    SortOrder,
    ClauseOperation,
    ;
  }

  int getTextId();

  int getIconId();

  EnumType getEnumType();

}
