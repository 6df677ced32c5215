/*
 * Opens this app's store listing through a market URI built from the package name, or warns when
 * no installed app can handle it.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class RateAppClickListener implements Preference.OnPreferenceClickListener {

  final AppPreferenceActivity activity;

  RateAppClickListener(AppPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
    // Without a handler for the market scheme, a long warning toast is shown instead of starting
    // an activity.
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
