/*
 * Nine starting positions on a three-by-three grid, listed row by row.
 */
package com.aldelio.cc.client.model;

public enum ViewerInitialPosition {
  TOP_LEFT,
  TOP_CENTER,
  TOP_RIGHT,
  MIDDLE_LEFT,
  MIDDLE_CENTER,
  MIDDLE_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_CENTER,
  BOTTOM_RIGHT;

}
