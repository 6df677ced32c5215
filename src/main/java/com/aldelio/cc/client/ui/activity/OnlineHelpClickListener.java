/*
 * Opens the online help page in whatever app handles ACTION_VIEW for the URL stored as a string
 * resource, or warns when no app can.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class OnlineHelpClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  OnlineHelpClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // The URL comes from resources, so it can change without editing this class.
    String url = ComicCafeApplication.getResourceString(R.string.online_help_url);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Checking first keeps startActivity from failing when no app can handle the intent; in that
    // case a long warning toast is shown instead.
    if (DisplayUtils.isIntentAvailable(activity, intent))
    {
      activity.startActivity(intent);
    } else
    {
      ToastHelper.showWarnToastLong(activity, R.string.ui_common_cannot_handle_intent);
    }
    return true;
  }
}
