/*
 * Shows the message for a failed login's error code as a warning toast using the Context handed to
 * ConnectTask rather than the application context, unless canNotifyError refuses; it reaches the
 * manager through its ConnectTask.
 */
package com.aldelio.cc.client;

import android.content.Context;

import com.aldelio.cc.client.api.Authenticator.ErrorCode;
import com.aldelio.cc.client.util.ToastHelper;

class ResultToastRunnable implements Runnable
{
  final ConnectTask parent;
  private final ErrorCode result;
  private final Context context;

  ResultToastRunnable(final ConnectTask parent, final ErrorCode result, final Context context)
  {
    this.parent = parent;
    this.result = result;
    this.context = context;
  }

  @Override
  public void run()
  {
    if (parent.manager.canNotifyError(result))
    {
      ToastHelper.showWarnToast(context, result.getMessageId());
    }
  }
}
