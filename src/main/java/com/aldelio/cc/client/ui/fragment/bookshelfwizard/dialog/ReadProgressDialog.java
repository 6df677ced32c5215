/*
 * Edits a reading-progress condition with an operator spinner and a percentage picker; OK writes
 * both back into the clause and reports it to the listener.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.aldelio.cc.client.model.clause.ClauseOperation;
import com.aldelio.cc.client.model.clause.ReadProgressClause;

/**
 * Edits the operator and the percentage of a reading-progress condition.
 */
public class ReadProgressDialog extends EditDialogBase<ReadProgressClause> {

  private Spinner operationSpinner;

  private NumberPicker criterionPicker;

  public static ReadProgressDialog newInstance(ReadProgressClause clause, EditDialogListener listener) {
    ReadProgressDialog dialog = new ReadProgressDialog();
    dialog.setup(clause != null ? clause : new ReadProgressClause(), listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.operationSpinner = createOperationSpinner(this.clause.getOperation());
    // Range 0 to 100, so a criterion of 50 starts the picker at 50; the spinner starts at the
    // clause's operation, chosen by ordinal.
    this.criterionPicker = createNumberPicker(0, 100, this.clause.getCriterion());
    return createDialog(this.operationSpinner, this.criterionPicker);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.clause.setOperation((ClauseOperation) this.operationSpinner.getSelectedItem());
    // The views are read only on OK, so changes are lost on cancel.
    this.clause.setCriterion(this.criterionPicker.getValue());
    notifyCondition();
  }
}
