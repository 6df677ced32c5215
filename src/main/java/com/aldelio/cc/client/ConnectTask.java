/*
 * Logs in on the thread started by connect, through the singleton, which is the same object as
 * manager; on failure it posts a ResultToastRunnable carrying the caller's Context, unless the
 * handler is null.
 */
package com.aldelio.cc.client;

import android.content.Context;

import com.aldelio.cc.client.api.Authenticator.ErrorCode;

/**
 * サーバにログインするタスク
 */
class ConnectTask implements Runnable
{
  final ServerConnectionManager manager;

  private final Context context;

  ConnectTask(final ServerConnectionManager manager, final Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void run()
  {
    final ErrorCode result = ServerConnectionManager.getInstance().login();
    if (result != ErrorCode.OK && manager.handler != null)
      manager.handler.post(new ResultToastRunnable(this, result, context));
  }
}
