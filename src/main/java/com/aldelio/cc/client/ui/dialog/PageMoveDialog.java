/*
 * Asks the user for a page number to jump to. newInstance stores the page count and current page
 * in the arguments and holds the listener weakly. onCreateDialog shows the current page as the
 * input's hint and "/count" beside it. It then attaches PageMoveClickListener to the OK button,
 * and that listener reads pageInput and listenerRef from this fragment.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelio.cc.client.R;

import java.lang.ref.WeakReference;

public class PageMoveDialog extends DialogFragment {

  private static final String PAGE_COUNT_KEY = PageMoveDialog.class.getName() + ".PageCount";

  private static final String CURRENT_PAGE_KEY = PageMoveDialog.class.getName() + ".CurrentPage";

  EditText pageInput;

  private TextView pageCountView;

  /**
   * Held weakly so the dialog does not keep the listener alive; once the listener is collected, a
   * valid page is simply not reported.
   */
  WeakReference<PageSelectedListener> listenerRef;

  public static PageMoveDialog newInstance(int pageCount, int currentPage, PageSelectedListener listener) {

    PageMoveDialog dialog = new PageMoveDialog();

    Bundle bundle = new Bundle();
    bundle.putSerializable(PageMoveDialog.PAGE_COUNT_KEY, pageCount);
    bundle.putSerializable(PageMoveDialog.CURRENT_PAGE_KEY, currentPage);
    dialog.setArguments(bundle);

    dialog.setListener(listener);

    return dialog;
  }

  public void setListener(PageSelectedListener listener) {
    this.listenerRef = new WeakReference<PageSelectedListener>(listener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    // Retaining the instance keeps listenerRef across activity recreation, since the listener
    // lives only in this field and not in the arguments.
    this.setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_move_page_dialog, null, false);

    this.pageInput = (EditText) view.findViewById(R.id.edit_page_mumber);
    this.pageCountView = (TextView) view.findViewById(R.id.text_page_count);

    if (savedInstanceState == null) {
      savedInstanceState = this.getArguments();
    }

    // Read from the saved state when present, else from the arguments; for example, count 12 and
    // current 3 show hint "3" and label "/12".
    final int pageCount = savedInstanceState.getInt(PageMoveDialog.PAGE_COUNT_KEY);
    int currentPage = savedInstanceState.getInt(PageMoveDialog.CURRENT_PAGE_KEY);

    this.pageInput.setHint(String.valueOf(currentPage));
    this.pageCountView.setText("/" + pageCount);

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_move_page);
    builder.setPositiveButton(R.string.ui_common_ok, null);
    builder.setNegativeButton(R.string.ui_common_cancel, null);
    builder.setView(view);

    // The dialog is shown here because getButton returns a button only once the dialog exists.
    // Setting the click listener on the button itself replaces the default handling, which would
    // dismiss on every press.
    AlertDialog dialog = builder.show();

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PageMoveClickListener(this, pageCount));

    return dialog;
  }

}
