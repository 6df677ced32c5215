/*
 * When the preference is clicked, broken-link deletion starts on a new thread so the BookApi call
 * stays off the UI thread. Returning true reports the click as handled.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class BrokenLinkCleanupListener implements Preference.OnPreferenceClickListener
{
	final AppPreferenceActivity activity;

	BrokenLinkCleanupListener(AppPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// 壊れたリンクを削除
		new Thread(new BrokenLinkCleanupRunnable(this)).start();

		return true;
	}
}
