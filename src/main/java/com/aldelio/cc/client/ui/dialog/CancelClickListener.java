/*
 * Dismisses the given SelectListDialog when its cancel button is pressed, whichever button index
 * is reported.
 */
package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

  final SelectListDialog dialog;

  CancelClickListener(SelectListDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    this.dialog.dismiss();
  }
}
