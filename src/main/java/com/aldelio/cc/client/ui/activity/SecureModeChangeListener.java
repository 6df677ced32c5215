/*
 * Guards enabling secure mode: turning it on opens a confirmation dialog and refuses the change
 * for now, while turning it off is accepted at once.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.AlertDialog;
import android.preference.Preference;

import com.aldelio.cc.client.R;

class SecureModeChangeListener implements Preference.OnPreferenceChangeListener
{
  final AppPreferenceActivity activity;

  SecureModeChangeListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // newValue is cast without a null check, so it must be a Boolean, as a checkbox preference
    // supplies.
    if ((Boolean)newValue)
    {
      new AlertDialog.Builder(this.activity)
      .setTitle(R.string.ui_common_confirm)
      .setMessage(R.string.dialog_message_confirm_enable_secure_mode)
      .setPositiveButton(
          R.string.ui_common_ok,
          new SecureModeConfirmListener(this))
      .setNegativeButton(
          R.string.ui_common_cancel,
          new SecureModeCancelListener(this))
      .show();

      // false leaves the checkbox unchecked; only the OK listener checks it, after the user
      // confirms.
      return false;
    }
    else
    {
      return true;
    }
  }
}
