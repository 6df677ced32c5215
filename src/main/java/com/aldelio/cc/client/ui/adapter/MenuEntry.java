/*
 * A menu row described by a text resource, an icon resource and an arrow flag.
 */
package com.aldelio.cc.client.ui.adapter;

public interface MenuEntry
{
  public int getTextId();
  
  public int getIconId();
  
  public boolean isShowArrow();
}
