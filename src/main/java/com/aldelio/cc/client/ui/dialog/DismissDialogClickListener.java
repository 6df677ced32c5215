/*
 * Dialog button listener that dismisses its owning SearchAuthorDialog, whichever button was
 * pressed.
 */
package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

  final SearchAuthorDialog owner;

  DismissDialogClickListener(SearchAuthorDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.dismiss();
  }
}
