/*
 * Shows every OrderColumn value in a list dialog with a cancel button and passes the tapped value
 * to the listener given to newInstance. The adapter rows and the click lookup both come from
 * OrderColumn.values(), so a row position equals the constant's ordinal. The listener is held
 * weakly, so a tap after it has been collected does nothing.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.clause.OrderColumn;
import com.aldelio.cc.client.ui.adapter.OrderColumnListAdapter;

import java.lang.ref.WeakReference;

/**
 * Lists the sort columns and reports the one tapped.
 */
public class SelectOrderColumnDialog extends DialogFragment implements DialogInterface.OnClickListener {

  public static interface SelectOrderColumnListener {
    void onColumnSelected(OrderColumn column);
  }

  /**
   * Set only by newInstance.
   */
  private WeakReference<SelectOrderColumnListener> listener;

  public static SelectOrderColumnDialog newInstance(SelectOrderColumnListener listener) {
    SelectOrderColumnDialog dialog = new SelectOrderColumnDialog();
    dialog.listener = new WeakReference<SelectOrderColumnListener>(listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    OrderColumnListAdapter adapter = new OrderColumnListAdapter(getActivity());
    adapter.replaceItems(OrderColumn.values());
    return new AlertDialog.Builder(getActivity()).setAdapter(adapter, this)
        .setNegativeButton(R.string.ui_common_cancel, null).create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SelectOrderColumnListener listener = this.listener.get();
    if (listener != null) {
      // which is the tapped row's position; rows follow OrderColumn.values() order, so row 0
      // reports the first declared constant.
      listener.onColumnSelected(OrderColumn.values()[which]);
    }
  }
}
