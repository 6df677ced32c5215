/*
 * Edits a recently-modified condition as a day count in a single number picker; OK writes the
 * value into the clause and reports it.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.aldelio.cc.client.model.clause.RecentLastModifiedClause;

/**
 * Edits the number of days of a "modified recently" condition.
 */
public class RecentLastModifiedDialog extends EditDialogBase<RecentLastModifiedClause> {

  private NumberPicker daysPicker;

  public static RecentLastModifiedDialog newInstance(RecentLastModifiedClause clause, EditDialogListener listener) {
    RecentLastModifiedDialog dialog = new RecentLastModifiedDialog();
    dialog.setup(clause != null ? clause : new RecentLastModifiedClause(), listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // One day up to a year.
    this.daysPicker = createNumberPicker(1, 365, this.clause.getDays());
    return createDialog(this.daysPicker);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Cancel skips this, leaving the clause as it was; OK with the picker at 30 stores 30 days.
    this.clause.setDays(this.daysPicker.getValue());
    notifyCondition();
  }
}
