package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens ViewerMenuPreferenceActivity from the settings screen when its preference is clicked, and
 * returns true so the click counts as handled.
 */
class ViewerMenuPreferenceClickListener implements Preference.OnPreferenceClickListener
{
  final AppPreferenceActivity activity;

  ViewerMenuPreferenceClickListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    Intent intent = new Intent(this.activity, ViewerMenuPreferenceActivity.class);
    this.activity.startActivity(intent);
    return true;
  }
}
