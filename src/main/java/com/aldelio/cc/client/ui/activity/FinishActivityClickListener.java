/*
 * Dialog button listener that closes the given AppPreferenceActivity when pressed, whatever dialog
 * and button index it receives.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener
{
  final AppPreferenceActivity.AdminPasswordHandler owner;
  private final AppPreferenceActivity activity;

  FinishActivityClickListener(
      final AppPreferenceActivity.AdminPasswordHandler owner,
      final AppPreferenceActivity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The which argument is not checked, so this listener belongs only on a button that should
    // close the screen.
    this.activity.finish();
  }
}
