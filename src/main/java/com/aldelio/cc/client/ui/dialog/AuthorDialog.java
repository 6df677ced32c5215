/*
 * Registers itself with setListener as the search's author-selected listener, so each tap in the
 * inherited search reaches onAuthorSelected. That method wraps the one author in a single-element
 * list and forwards it, with the target id kept in the arguments, to the listener newInstance
 * stored.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.ID;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * Author search that sets the tapped author as the authors of the target book, series or category.
 */
public class AuthorDialog extends SearchAuthorDialog implements SearchAuthorDialog.OnAuthorSelectedListener {

  private static final String ARGUMENT_TARGET_ID = AuthorDialog.class.getName() + ".TargetID";

  private WeakReference<AuthorsSelectedListener> authorsListenerRef;

  public static AuthorDialog newInstance(ID targetId, AuthorsSelectedListener listener) {
    AuthorDialog dialog = new AuthorDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_TARGET_ID, targetId);
    dialog.setArguments(arguments);
    dialog.setListener(dialog);
    dialog.authorsListenerRef = new WeakReference<AuthorsSelectedListener>(listener);
    return dialog;
  }

  @Override
  public void onAuthorSelected(Fragment fragment, Author author) {
    // The listener is held weakly, so if it has been collected this gives null and the tap is
    // dropped.
    AuthorsSelectedListener listener = this.authorsListenerRef.get();
    if (listener != null) {
      listener.onAuthorsSelected(this, (ID) getArguments().getSerializable(ARGUMENT_TARGET_ID), Collections.singletonList(author));
    }
  }
}
