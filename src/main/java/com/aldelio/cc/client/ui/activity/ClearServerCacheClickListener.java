/*
 * Starts a server cache clear on a new background thread when the preference is clicked, so the
 * request does not block the UI thread.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class ClearServerCacheClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  ClearServerCacheClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    new Thread(new ClearServerCacheWorker(this)).start();
    // Returning true marks the click as handled.
    return true;
  }
}
