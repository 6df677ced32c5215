/*
 * Cancel button of the secure mode confirmation; it does nothing, so secure mode stays off because
 * the change listener already refused the change.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;

class SecureModeCancelListener implements DialogInterface.OnClickListener
{
  final SecureModeChangeListener listener;

  SecureModeCancelListener(final SecureModeChangeListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
