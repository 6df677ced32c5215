package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;

/**
 * Cancel closes the publisher search without telling the listener.
 */
class PublisherSearchCancelListener implements DialogInterface.OnClickListener {

  final PublisherSearchDialog owner;

  PublisherSearchCancelListener(PublisherSearchDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The owner fragment is dismissed, not just the dialog passed in, so the fragment goes too.
    owner.dismiss();
  }
}
