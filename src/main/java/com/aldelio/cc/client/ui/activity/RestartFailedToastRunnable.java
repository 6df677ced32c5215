/*
 * Runs after a server restart attempt and shows an error toast only when the attempt reported
 * failure; on success it does nothing.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class RestartFailedToastRunnable implements Runnable
{
  final VerifyTextRunnable owner;
  private final boolean valid;
  private final AppPreferenceActivity activity;

  RestartFailedToastRunnable(
      final VerifyTextRunnable owner,
      final boolean valid,
      final AppPreferenceActivity activity)
  {
    this.owner = owner;
    this.valid = valid;
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // valid holds the boolean that ServerApi.restartServer returned on the background thread.
    if (!this.valid)
    {
      ToastHelper.showErrorToast(this.activity, R.string.configuration_toast_failed_to_restart_server);
    }
  }
}
