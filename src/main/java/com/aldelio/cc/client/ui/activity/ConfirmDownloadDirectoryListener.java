/*
 * Confirms the picker's choice: the current directory's absolute path is stored as the download
 * directory setting, and the picker finishes with RESULT_OK.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.Activity;
import android.view.View;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;

class ConfirmDownloadDirectoryListener implements View.OnClickListener
{
	final DownloadDirectoryPreferenceActivity activity;

	ConfirmDownloadDirectoryListener(DownloadDirectoryPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// If no directory is chosen, the click does nothing and the picker stays open.
		if (this.activity.currentDirectory != null)
		{
			AppSettings.getInstance().setString(PreferenceKey.DOWNLOAD_DIRECTORY, this.activity.currentDirectory.getAbsolutePath());
			// Sent to the preference screen, which started the picker with request code 1.
			this.activity.setResult(Activity.RESULT_OK);
			this.activity.finish();
		}
	}
}
