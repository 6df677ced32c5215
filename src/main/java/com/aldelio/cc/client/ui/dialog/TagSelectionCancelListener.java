/*
 * Cancel button listener that only dismisses its TagSelectionDialogFragment, without telling any
 * TagsSelectedListener.
 */
package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

class TagSelectionCancelListener implements DialogInterface.OnClickListener {

  final TagSelectionDialogFragment owner;

  TagSelectionCancelListener(TagSelectionDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.dismiss();
  }
}
