/*
 * Opens TouchPreferenceActivity, where the tap areas are assigned, when its preference is clicked,
 * and returns true so the click counts as handled.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.preference.Preference;

class TouchPreferenceClickListener implements Preference.OnPreferenceClickListener
{
  final AppPreferenceActivity activity;

  TouchPreferenceClickListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    Intent intent = new Intent(this.activity, TouchPreferenceActivity.class);
    this.activity.startActivity(intent);
    return true;
  }
}
