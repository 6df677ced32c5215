/*
 * Handles the OK button of the clear-status confirmation by passing a ClearStatusTaskFactory built
 * from this listener to AsyncTaskUtils.executeWithRetry; the dialog and button arguments are not
 * read.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.DialogInterface;

import com.aldelio.cc.client.util.AsyncTaskUtils;

class ClearStatusClickListener implements DialogInterface.OnClickListener
{
  final DownloadStatusFragment fragment;

  ClearStatusClickListener(DownloadStatusFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    AsyncTaskUtils.executeWithRetry(new ClearStatusTaskFactory(this), new Void[]
    {});
  }

}
