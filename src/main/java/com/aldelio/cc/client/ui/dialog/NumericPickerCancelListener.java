/*
 * Cancel button handler for NumericPickerDialog: it dismisses that dialog without calling its
 * value listener, so no value is reported.
 */
package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

class NumericPickerCancelListener implements DialogInterface.OnClickListener {

  final NumericPickerDialog dialog;

  NumericPickerCancelListener(final NumericPickerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    this.dialog.dismiss();
  }
}
