package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.clause.ClauseOperation;
import com.aldelio.cc.client.model.clause.ConditionClause;
import com.aldelio.cc.client.model.clause.ReferenceClause;

import java.lang.ref.WeakReference;

/**
 * Base of the condition editors. The clause is the one being edited, or a new one with its
 * defaults when adding; the editor writes into it and hands it to the listener.
 */
public abstract class EditDialogBase<T extends ConditionClause> extends DialogFragment implements DialogInterface.OnClickListener {

  public static interface EditDialogListener {
    void addCondition(ConditionClause condition);
  }

  /**
   * Points a reference clause at the chosen entity and hands it to the listener, if still there.
   */
  static void refer(ReferenceClause clause, Content content, EditDialogListener listener) {
    // Only the ID value and the caption are copied into the clause.
    clause.setId(content.getId().getValue());
    clause.setName(content.getCaption());
    if (listener != null) {
      listener.addCondition(clause);
    }
  }

  T clause;

  /**
   * Held weakly and only in fields, like the other dialogs, so nothing is restored after recreation.
   */
  WeakReference<EditDialogListener> listener;

  /**
   * Every subclass calls this from newInstance before the dialog is shown. The clause must be
   * non-null, because builder reads its summary.
   */
  void setup(T clause, EditDialogListener listener) {
    this.clause = clause;
    this.listener = new WeakReference<EditDialogListener>(listener);
  }

  /**
   * If the listener has been collected, the edit stays in the clause but is not reported.
   */
  protected void notifyCondition() {
    EditDialogListener listener = this.listener.get();
    if (listener != null) {
      listener.addCondition(this.clause);
    }
  }

  protected AlertDialog.Builder builder() {
    // Cancel has no listener, so it closes the dialog without writing the editor views into the
    // clause.
    return new AlertDialog.Builder(getActivity()).setTitle(this.clause.getSummary())
        .setNegativeButton(R.string.ui_common_cancel, null);
  }

  /**
   * Stacks the editor views; OK calls onClick, which reads them back into the clause.
   */
  protected Dialog createDialog(View... views) {
    LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);
    for (View view : views) {
      layout.addView(view);
    }
    return builder().setView(layout).setPositiveButton(R.string.ui_common_ok, this).create();
  }

  protected Spinner createOperationSpinner(ClauseOperation operation) {
    Spinner spinner = new Spinner(getActivity());
    // ClauseOperation.toString gives the localized operator text.
    spinner.setAdapter(new ArrayAdapter<ClauseOperation>(getActivity(), android.R.layout.simple_spinner_dropdown_item, ClauseOperation.values()));
    // The adapter lists values() in enum order, so the ordinal is the matching position.
    spinner.setSelection(operation.ordinal());
    return spinner;
  }

  protected NumberPicker createNumberPicker(int minValue, int maxValue, int value) {
    // Min and max are set before the value, so the value is checked against the new range.
    NumberPicker picker = new NumberPicker(getActivity());
    picker.setMinValue(minValue);
    picker.setMaxValue(maxValue);
    picker.setValue(value);
    return picker;
  }
}
