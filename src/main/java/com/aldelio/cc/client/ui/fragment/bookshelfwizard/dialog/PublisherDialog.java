/*
 * Reuses the publisher search dialog as a condition editor: newInstance registers the dialog as
 * its own selection listener, and the publisher picked is written into the reference clause, which
 * then goes to the weakly held EditDialogListener.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.support.v4.app.Fragment;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.clause.PublisherReferenceClause;
import com.aldelio.cc.client.ui.dialog.PublisherSelectedListener;
import com.aldelio.cc.client.ui.dialog.PublisherSearchDialog;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog.EditDialogBase.EditDialogListener;

import java.lang.ref.WeakReference;

/**
 * The publisher search dialog; the publisher picked becomes the clause's reference.
 */
public class PublisherDialog extends PublisherSearchDialog implements PublisherSelectedListener {

  private PublisherReferenceClause clause;

  private WeakReference<EditDialogListener> conditionListener;

  public static PublisherDialog newInstance(PublisherReferenceClause clause, EditDialogListener listener) {
    PublisherDialog dialog = new PublisherDialog();
    // A null clause means a new condition is being added.
    dialog.clause = clause != null ? clause : new PublisherReferenceClause();
    dialog.conditionListener = new WeakReference<EditDialogListener>(listener);
    // The dialog receives its own search result.
    dialog.setListener(dialog);
    return dialog;
  }

  @Override
  public void onPublisherSelected(Fragment dialog, ID targetId, Publisher publisher) {
    // targetId is not used; if the listener has been collected, refer still fills the clause but
    // reports it to no one.
    EditDialogBase.refer(this.clause, publisher, this.conditionListener.get());
  }
}
