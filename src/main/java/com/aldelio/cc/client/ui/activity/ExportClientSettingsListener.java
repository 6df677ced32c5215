/*
 * Turns the whole current AppSettings into JSON text and offers it through the system share
 * chooser as plain text, so the user picks which app receives the exported client settings.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;
import android.support.v4.app.ShareCompat;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.R;

class ExportClientSettingsListener implements Preference.OnPreferenceClickListener
{
  final AppPreferenceActivity activity;

  ExportClientSettingsListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // The JSON object is converted to its string form because the share intent carries text, not a
    // JSON value.
    String json = AppSettings.getInstance().toJson().toString();

    ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this.activity);
    shareIntentBuilder.setChooserTitle(R.string.configuration_client_export_chooser_title);
    shareIntentBuilder.setType("text/plain");
    shareIntentBuilder.setText(json);
    shareIntentBuilder.startChooser();
    return true;
  }
}
