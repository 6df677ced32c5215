/*
 * Handles the page-move dialog's OK button by parsing the typed page. It reports the page to the
 * dialog's listener only when it lies between 1 and the page count, and dismisses the dialog in
 * every case.
 */
package com.aldelio.cc.client.ui.dialog;

import android.view.View;

class PageMoveClickListener implements View.OnClickListener {

  final PageMoveDialog dialog;

  private final int pageCount;

  PageMoveClickListener(PageMoveDialog dialog, int pageCount) {

    this.dialog = dialog;
    this.pageCount = pageCount;
  }

  @Override
  public void onClick(View v) {

    try {
      // Empty or non-numeric text throws NumberFormatException, which is swallowed, so the dialog
      // just closes.
      int page = Integer.parseInt(dialog.pageInput.getText().toString());

      if (page >= 1 && page <= pageCount) {

        PageSelectedListener listener = dialog.listenerRef.get();

        if (listener != null) {
          listener.onPageSelected(dialog, page);
        }
      }
    }
    catch (Exception e) {
      // do nothing
    }

    dialog.dismiss();
  }
}
