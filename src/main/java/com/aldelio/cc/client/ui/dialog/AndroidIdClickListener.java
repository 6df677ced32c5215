package com.aldelio.cc.client.ui.dialog;

import android.support.v4.app.ShareCompat;
import android.view.View;

import com.aldelio.cc.client.ComicCafeApplication;

/**
 * Shares the device's Android ID as plain text, e.g. to send it to the server's administrator.
 */
class AndroidIdClickListener implements View.OnClickListener {

  final AppInformationDialogFragment owner;

  AndroidIdClickListener(AppInformationDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // The chooser lets the user pick the app that receives the ID; this class sends nothing
    // itself.
    ShareCompat.IntentBuilder.from(owner.getActivity())
        .setType("text/plain")
        .setText(ComicCafeApplication.getAndroidId())
        .startChooser();
  }
}
