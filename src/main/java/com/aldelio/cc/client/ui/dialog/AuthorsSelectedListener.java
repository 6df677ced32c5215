package com.aldelio.cc.client.ui.dialog;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.ID;

import java.util.List;

/**
 * Receives the authors picked in AuthorDialog for the target id.
 */
public interface AuthorsSelectedListener {

  /**
   * dialog is the sending fragment; AuthorDialog always sends exactly one author.
   */
  void onAuthorsSelected(Fragment dialog, ID targetId, List<Author> authors);
}
