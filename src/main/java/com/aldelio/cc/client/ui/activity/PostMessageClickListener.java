/*
 * Passes a click to the activity's adminPasswordHandler as an empty message with what code 0, then
 * reports the click handled.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class PostMessageClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  PostMessageClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    activity.adminPasswordHandler.sendEmptyMessage(0);
    return true;
  }
}
