/*
 * Shows the generic login-failed warning, posted by onLoginFailed; the null code skips the
 * secure-mode check, so only the seven-second throttle applies.
 */
package com.aldelio.cc.client;

import com.aldelio.cc.client.util.ToastHelper;

class LoginFailedRunnable implements Runnable
{
  final ServerConnectionManager manager;

  LoginFailedRunnable(final ServerConnectionManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void run()
  {
    // 前回の通知から一定時間経っていればログイン失敗を通知する
    if (manager.canNotifyError(null))
      ToastHelper.showWarnToast(ComicCafeApplication.getContext(), R.string.server_connection_login_faild);
  }
}
