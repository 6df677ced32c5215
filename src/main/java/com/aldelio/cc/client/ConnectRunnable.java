/*
 * Logs in on the thread started by ServerConnectionManager.reconnect; any result other than OK
 * posts a ResultRunnable to the manager's handler, and without a handler the failure goes
 * unreported.
 */
package com.aldelio.cc.client;

import com.aldelio.cc.client.api.Authenticator.ErrorCode;

/**
 * サーバにログインする
 */
class ConnectRunnable implements Runnable
{
  final ServerConnectionManager manager;

  ConnectRunnable(final ServerConnectionManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void run()
  {
    final ErrorCode result = manager.login();
    if (result != ErrorCode.OK)
      if (manager.handler != null)
        manager.handler.post(new ResultRunnable(this, result));
  }
}
