/*
 * Background work for a server restart: passes the text in the input field to
 * ServerApi.restartServer, then posts the boolean result to the activity's static handler, where
 * RestartFailedToastRunnable shows an error if it is false.
 */
package com.aldelio.cc.client.ui.activity;

import android.widget.EditText;

import com.aldelio.cc.client.api.ServerApi;

class VerifyTextRunnable implements Runnable
{
  final VerifyTextDialogListener owner;
  private final EditText input;
  private final AppPreferenceActivity activity;

  VerifyTextRunnable(
      final VerifyTextDialogListener owner,
      final EditText input,
      final AppPreferenceActivity activity)
  {
    this.owner = owner;
    this.input = input;
    this.activity = activity;
  }

  @Override
  public void run()
  {
    boolean valid = ServerApi.restartServer(this.input.getText().toString());
    AppPreferenceActivity.handler.post(new RestartFailedToastRunnable(this, valid, this.activity));
  }
}
