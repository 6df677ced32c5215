/*
 * Reads the dialog's package-private eventId and listener fields, then clears both listeners so
 * that nothing more is reported once Cancel is pressed.
 */
package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

/**
 * Cancel button handler: notifies the cancel listener and closes the dialog.
 */
class SelectEnumCancelListener implements DialogInterface.OnClickListener {

  final SelectEnumDialog dialog;

  SelectEnumCancelListener(final SelectEnumDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // cancelListener stays null when the dialog was built without a cancel listener.
    if (this.dialog.cancelListener != null) {
      SelectEnumDialog.OnSelectionCanceledListener listener = this.dialog.cancelListener.get();
      if (listener != null) {
        listener.onSelectionCanceled(this.dialog.eventId);
      }
    }
    this.dialog.dialogListener = null;
    this.dialog.cancelListener = null;
    this.dialog.dismiss();
  }
}
