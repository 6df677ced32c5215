/*
 * Dialog button handler whose onClick runs no code, so a click changes nothing in the owning
 * fragment.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
  final DownloadStatusFragment owner;

  EmptyDialogClickListener(DownloadStatusFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
