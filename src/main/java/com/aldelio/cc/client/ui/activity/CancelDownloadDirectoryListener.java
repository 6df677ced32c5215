/*
 * Closes the download directory picker with RESULT_CANCELED, so the caller sees a cancel. Nothing
 * is written to the download directory setting.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.Activity;
import android.view.View;

class CancelDownloadDirectoryListener implements View.OnClickListener
{
	final DownloadDirectoryPreferenceActivity activity;

	CancelDownloadDirectoryListener(DownloadDirectoryPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
