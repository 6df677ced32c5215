package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

/**
 * OK button handler: passes the chosen value to the listener and closes the dialog.
 */
class NumericPickerOkListener implements DialogInterface.OnClickListener {

  final NumericPickerDialog dialog;

  NumericPickerOkListener(final NumericPickerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Reports the last value shown by the seek bar, tagged with the event id, if the listener is
    // still reachable.
    if (this.dialog.listener != null) {
      NumericPickerDialog.OnValueSetListener listener = this.dialog.listener.get();
      if (listener != null) {
        listener.onValueSet(this.dialog.eventId, this.dialog.currentValue);
      }
    }
    // Dismisses whether or not a listener was told.
    this.dialog.dismiss();
  }
}
