/*
 * Edits a last-modified condition with an operator spinner and a date picker stacked by
 * createDialog; OK copies both back into the clause and reports it.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.aldelio.cc.client.model.clause.ClauseOperation;
import com.aldelio.cc.client.model.clause.LastModifiedClause;

import java.util.Calendar;

/**
 * Edits the operator and the date of a last-modified condition.
 */
public class LastModifiedDialog extends EditDialogBase<LastModifiedClause> {

  private Spinner operationSpinner;

  private DatePicker datePicker;

  public static LastModifiedDialog newInstance(LastModifiedClause clause, EditDialogListener listener) {
    LastModifiedDialog dialog = new LastModifiedDialog();
    dialog.setup(clause != null ? clause : new LastModifiedClause(), listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.operationSpinner = createOperationSpinner(this.clause.getOperation());
    Calendar calendar = Calendar.getInstance();
    // Calendar months start at 0, like DatePicker's, so the fields pass straight through; the
    // clause is expected to hold a date here.
    calendar.setTime(this.clause.getDate());
    this.datePicker = new DatePicker(getActivity());
    this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    return createDialog(this.operationSpinner, this.datePicker);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The spinner's adapter holds ClauseOperation values, so the selected item casts directly.
    this.clause.setOperation((ClauseOperation) this.operationSpinner.getSelectedItem());
    // The chosen day at midnight, local time.
    Calendar calendar = Calendar.getInstance();
    // Without clear, the current time of day would remain in the fields that set() leaves
    // untouched.
    calendar.clear();
    calendar.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
    this.clause.setDate(calendar.getTime());
    notifyCondition();
  }
}
