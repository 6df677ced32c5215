package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;

import com.aldelio.cc.client.AppSettings;

/**
 * Runs when the user confirms: turns secure mode on and clears the stored server passwords and
 * the current connection's password.
 */
class SecureModeConfirmListener implements DialogInterface.OnClickListener
{
  final SecureModeChangeListener listener;

  SecureModeConfirmListener(final SecureModeChangeListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Through the checkbox, so that it shows the stored value.
    this.listener.activity.secureModePref.setChecked(true);
    AppSettings.getInstance().clearServerPasswords();
    AppSettings.getInstance().clearPassword();
  }
}
