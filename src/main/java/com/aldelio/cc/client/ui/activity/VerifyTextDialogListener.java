/*
 * When the dialog button is pressed, clears pending what = 0 messages from the owner handler, then
 * starts a new thread that sends the typed text to the server restart call, which keeps that work
 * off the UI thread.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class VerifyTextDialogListener implements DialogInterface.OnClickListener
{
  final AppPreferenceActivity.AdminPasswordHandler owner;
  private final EditText input;
  private final AppPreferenceActivity activity;

  VerifyTextDialogListener(
      final AppPreferenceActivity.AdminPasswordHandler owner,
      final EditText input,
      final AppPreferenceActivity activity)
  {
    this.owner = owner;
    this.input = input;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.owner.removeMessages(0);
    new Thread(new VerifyTextRunnable(this, this.input, this.activity)).start();
  }
}
