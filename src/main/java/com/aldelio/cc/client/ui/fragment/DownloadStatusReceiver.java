/*
 * Turns DownloadService status broadcasts into calls to
 * DownloadStatusFragment.onDownloadStatusChanged by reading the serialized status extra from each
 * intent.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.service.DownloadService;
import com.aldelio.cc.client.util.DebugLog;

class DownloadStatusReceiver extends BroadcastReceiver
{
  final DownloadStatusFragment fragment;

  DownloadStatusReceiver(DownloadStatusFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final DownloadStatus status = (DownloadStatus) intent.getSerializableExtra(DownloadService.EXTRA_STATUS);
    // An intent without the extra is logged and dropped, so the adapter is never handed a null
    // status.
    if (status != null)
    {
      this.fragment.onDownloadStatusChanged(status);
    }
    else
    {
      DebugLog.warn("received invalid intent.");
    }
  }

}
