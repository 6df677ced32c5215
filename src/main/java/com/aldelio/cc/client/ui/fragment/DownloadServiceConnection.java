/*
 * Binding callback for DownloadStatusFragment: on connect it unwraps the DownloadBinder to give
 * the fragment its DownloadService, and on disconnect it sets the field back to null so the
 * fragment's null checks skip service commands.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aldelio.cc.client.service.DownloadService;

class DownloadServiceConnection implements ServiceConnection
{
  final DownloadStatusFragment fragment;

  DownloadServiceConnection(DownloadStatusFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    fragment.service = ((DownloadService.DownloadBinder) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    fragment.service = null;
  }

}
