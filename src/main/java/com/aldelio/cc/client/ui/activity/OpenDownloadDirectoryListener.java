/*
 * Opens the download directory picker with request code 1. The picker answers with RESULT_OK after
 * saving a directory, or RESULT_CANCELED, and the result arrives in this activity's
 * onActivityResult.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.preference.Preference;

class OpenDownloadDirectoryListener implements Preference.OnPreferenceClickListener
{
	final AppPreferenceActivity activity;

	OpenDownloadDirectoryListener(AppPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		final Intent intent = new Intent(this.activity, DownloadDirectoryPreferenceActivity.class);
		this.activity.startActivityForResult(intent, 1);
		return true;
	}
}
