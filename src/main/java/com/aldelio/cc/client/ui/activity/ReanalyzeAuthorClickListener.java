/*
 * When the preference is clicked, author reanalysis runs on a new thread through
 * ReanalyzeAuthorWorker, and the click is reported as handled.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class ReanalyzeAuthorClickListener implements Preference.OnPreferenceClickListener
{
	final AppPreferenceActivity activity;

	ReanalyzeAuthorClickListener(AppPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new Thread(new ReanalyzeAuthorWorker(this)).start();
		return true;
	}
}
