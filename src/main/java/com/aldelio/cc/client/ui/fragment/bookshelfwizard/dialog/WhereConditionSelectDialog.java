/*
 * Shows a summary row for each clause in ConditionClause.ALL_CONDITION_CLAUSE, with a cancel
 * button, and reports the type of the tapped clause to the listener given to newInstance. The same
 * array feeds both the adapter and the click lookup, so a row position maps to the clause at that
 * index. The listener is held weakly, and a tap is ignored once it is gone.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.ConditionClause;
import com.aldelio.cc.client.ui.adapter.SummaryAdapter;

import java.lang.ref.WeakReference;

/**
 * Lists every condition type, from the sample clauses, and reports the one tapped.
 */
public class WhereConditionSelectDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public static interface WhereConditionSelectListener {
    void onConditionTypeSelected(ConditionClause.ConditionType conditionType);
  }

  private WeakReference<WhereConditionSelectListener> listener;

  public static WhereConditionSelectDialog newInstance(WhereConditionSelectListener listener) {
    WhereConditionSelectDialog dialog = new WhereConditionSelectDialog();
    dialog.listener = new WeakReference<WhereConditionSelectListener>(listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    SummaryAdapter adapter = new SummaryAdapter(getActivity());
    adapter.replaceItems(ConditionClause.ALL_CONDITION_CLAUSE);
    return new AlertDialog.Builder(getActivity()).setAdapter(adapter, this)
        .setNegativeButton(R.string.ui_common_cancel, null).create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    WhereConditionSelectListener listener = this.listener.get();
    if (listener != null) {
      // Only the sample clause's type is passed on; for example, tapping row 2 reports
      // ALL_CONDITION_CLAUSE[2].getType().
      listener.onConditionTypeSelected(ConditionClause.ALL_CONDITION_CLAUSE[which].getType());
    }
  }
}
