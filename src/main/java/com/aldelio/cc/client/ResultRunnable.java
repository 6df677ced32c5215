/*
 * Shows the message for a failed login's error code as a warning toast on the handler's thread,
 * unless canNotifyError refuses; it reaches the manager through its ConnectRunnable.
 */
package com.aldelio.cc.client;

import com.aldelio.cc.client.api.Authenticator.ErrorCode;
import com.aldelio.cc.client.util.ToastHelper;

class ResultRunnable implements Runnable
{
  final ConnectRunnable parent;
  private final ErrorCode result;

  ResultRunnable(final ConnectRunnable parent, final ErrorCode result)
  {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run()
  {
    if (parent.manager.canNotifyError(result))
    {
      ToastHelper.showWarnToast(ComicCafeApplication.getContext(), result.getMessageId());
    }
  }
}
