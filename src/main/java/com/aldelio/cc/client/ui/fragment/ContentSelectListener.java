package com.aldelio.cc.client.ui.fragment;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.Content;

/**
 * Told when a list fragment's user picks a content item (book, series, bookmark, history...).
 */
public interface ContentSelectListener {
  /**
   * fragment tells which list the pick came from, so one listener can serve several.
   */
  void onContentSelected(Fragment fragment, Content content);
}
