/*
 * Edits a completed-or-not condition with a single-choice list; the clause's current value
 * preselects a row, and a tap writes the choice back and reports the clause.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.IsCompletionClause;

/**
 * Picks completed or uncompleted series; a tap applies the choice.
 */
public class IsCompletionDialog extends EditDialogBase<IsCompletionClause> {

  public static IsCompletionDialog newInstance(IsCompletionClause clause, EditDialogListener listener) {
    IsCompletionDialog dialog = new IsCompletionDialog();
    dialog.setup(clause != null ? clause : new IsCompletionClause(), listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Item 0 is completed, item 1 uncompleted.
    String[] items = { getString(R.string.completed_book), getString(R.string.uncompleted_book) };
    // A true condition preselects row 0 and false preselects row 1.
    return builder().setSingleChoiceItems(items, this.clause.getCondition() ? 0 : 1, this).create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Tapping row 1 stores false; the dialog is dismissed here since a single-choice tap leaves it
    // open.
    this.clause.setCondition(which == 0);
    notifyCondition();
    dismiss();
  }
}
