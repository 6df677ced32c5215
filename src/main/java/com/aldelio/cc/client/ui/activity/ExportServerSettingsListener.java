/*
 * Offers the stored server settings through the system share chooser as plain text: the string
 * already saved under SERVER_SETTINGS is sent as it is, while the client export builds its JSON
 * from the live settings.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;
import android.support.v4.app.ShareCompat;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;

class ExportServerSettingsListener implements Preference.OnPreferenceClickListener
{
  final AppPreferenceActivity activity;

  ExportServerSettingsListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // No serialisation happens here; the text shared is exactly what was last stored under this
    // key.
    String json = AppSettings.getInstance().getString(PreferenceKey.SERVER_SETTINGS);

    ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this.activity);
    shareIntentBuilder.setChooserTitle(R.string.configuration_server_export_chooser_title);
    shareIntentBuilder.setType("text/plain");
    shareIntentBuilder.setText(json);
    shareIntentBuilder.startChooser();
    return true;
  }
}
