/*
 * Reuses the author search dialog as a condition editor: newInstance registers the dialog as its
 * own selection listener, and the author picked is written into the reference clause, which then
 * goes to the weakly held EditDialogListener.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.clause.AuthorReferenceClause;
import com.aldelio.cc.client.ui.dialog.SearchAuthorDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.EditDialogBase.EditDialogListener;

import java.lang.ref.WeakReference;

/**
 * The author search dialog; the author picked becomes the clause's reference.
 */
public class AuthorDialog extends SearchAuthorDialog implements SearchAuthorDialog.OnAuthorSelectedListener {

  private AuthorReferenceClause clause;

  private WeakReference<EditDialogListener> conditionListener;

  public static AuthorDialog newInstance(AuthorReferenceClause clause, EditDialogListener listener) {
    AuthorDialog dialog = new AuthorDialog();
    // A null clause means a new condition is being added.
    dialog.clause = clause != null ? clause : new AuthorReferenceClause();
    dialog.conditionListener = new WeakReference<EditDialogListener>(listener);
    // The dialog receives its own search result.
    dialog.setListener(dialog);
    return dialog;
  }

  @Override
  public void onAuthorSelected(Fragment fragment, Author author) {
    // get() may return null once the listener is gone; refer still fills the clause but then
    // reports it to no one.
    EditDialogBase.refer(this.clause, author, this.conditionListener.get());
  }
}
