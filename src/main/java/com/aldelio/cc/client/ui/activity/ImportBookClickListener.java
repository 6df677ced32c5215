/*
 * Starts a book import on a new background thread when the preference is clicked, so the UI stays
 * responsive.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class ImportBookClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  ImportBookClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    new Thread(new ImportBookWorker(this)).start();
    // Returning true marks the click as handled.
    return true;
  }
}
