/*
 * OK-button handler for the order condition page's help dialog; it does nothing, so pressing the
 * button just lets the dialog close.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.content.DialogInterface;

class OrderHelpDialogClickListener implements DialogInterface.OnClickListener {

  final BookshelfOrderConditionFragment fragment;

  OrderHelpDialogClickListener(BookshelfOrderConditionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Do nothing
  }
}
