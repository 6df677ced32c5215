/*
 * Opens a system picker for a plain-text file when the preference is clicked; the chosen file
 * comes back to the activity as an activity result.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.preference.Preference;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class ImportServerSettingsListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  ImportServerSettingsListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("text/plain");
    // The picker starts only if some installed activity accepts the intent; otherwise a long
    // warning toast is shown.
    if (DisplayUtils.isIntentAvailable(activity, intent))
    {
      // The activity receives the picked file's result under request code 2.
      activity.startActivityForResult(intent, 2);
    } else
    {
      ToastHelper.showWarnToastLong(activity, R.string.ui_common_cannot_handle_intent);
    }
    return true;
  }
}
