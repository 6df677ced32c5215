package com.aldelio.cc.client.ui.dialog;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Tag;

import java.util.List;

/**
 * Receives the tags checked in a tag dialog for the target id.
 */
public interface TagsSelectedListener {

  /**
   * The dialog itself is passed so one listener can tell callers apart.
   */
  void onTagsSelected(Fragment dialog, ID targetId, List<Tag> tags);
}
