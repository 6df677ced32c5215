/*
 * OK-button handler for the master data page's help dialog; it does nothing, so pressing the
 * button just closes the dialog.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.content.DialogInterface;

class HelpDialogClickListener implements DialogInterface.OnClickListener {

  final BookshelfMasterDataFragment fragment;

  HelpDialogClickListener(BookshelfMasterDataFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Do nothing
  }
}
