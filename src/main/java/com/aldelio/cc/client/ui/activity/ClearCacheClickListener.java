/*
 * Starts local cache clearing on a new background thread when the preference is clicked.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  ClearCacheClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    new Thread(new ClearCacheWorker(this)).start();
    // Returning true marks the click as handled.
    return true;
  }
}
