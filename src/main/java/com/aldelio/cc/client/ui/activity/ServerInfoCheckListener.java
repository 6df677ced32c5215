/*
 * A click starts a FetchServerInfoTask, which opens the server's console URL or warns. Returning
 * true reports the click as handled.
 */
package com.aldelio.cc.client.ui.activity;

import android.preference.Preference;

class ServerInfoCheckListener implements Preference.OnPreferenceClickListener
{
	final AppPreferenceActivity activity;

	ServerInfoCheckListener(AppPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new FetchServerInfoTask(this).execute();
		return true;
	}
}
