/*
 * Starts a client settings import by asking the system for an app that can pick plain-text
 * content, or shows a long warning toast when no app can handle that request.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.preference.Preference;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class ImportClientSettingsListener implements Preference.OnPreferenceClickListener
{
  final AppPreferenceActivity activity;

  ImportClientSettingsListener(final AppPreferenceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("text/plain");

    if (DisplayUtils.canHandleIntent(this.activity, intent))
    {
      // The picked content comes back to the activity's onActivityResult with request code 3,
      // which is how the activity tells this result apart from others.
      this.activity.startActivityForResult(intent, 3);
    }
    else
    {
      ToastHelper.showWarnToastLong(this.activity, R.string.ui_common_cannot_handle_intent);
    }

    return true;
  }
}
