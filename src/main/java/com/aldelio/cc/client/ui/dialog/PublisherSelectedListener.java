package com.aldelio.cc.client.ui.dialog;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;

/**
 * Receives the publisher picked in PublisherSearchDialog for the target id.
 */
public interface PublisherSelectedListener {

  /**
   * dialog is the fragment that made the pick; publisher is the one picked.
   */
  void onPublisherSelected(Fragment dialog, ID targetId, Publisher publisher);
}
