/*
 * Fetches server info on a background thread, then tries to open its console URL in an app that
 * can view it. A warning toast is shown when no app can handle the link or when no info came back.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.ServerApi;
import com.aldelio.cc.client.model.ServerInfo;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class FetchServerInfoTask extends AsyncTask<Void, Void, ServerInfo>
{
	final ServerInfoCheckListener owner;

	FetchServerInfoTask(ServerInfoCheckListener owner)
	{
		this.owner = owner;
	}

	@Override
	protected ServerInfo doInBackground(Void... args)
	{
		return ServerApi.fetchServerInfo();
	}

	@Override
	protected void onPostExecute(ServerInfo serverInfo)
	{
		// A null result is reported as being unable to connect to the server.
		if (serverInfo != null)
		{
			String url = serverInfo.getConsoleUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Checked first, because startActivity with an intent that no installed activity
			// handles throws ActivityNotFoundException.
			if (DisplayUtils.canHandleIntent(this.owner.activity, intent))
			{
				this.owner.activity.startActivity(intent);
			}
			else
			{
				ToastHelper.showWarnToastLong(this.owner.activity, R.string.ui_common_cannot_handle_intent);
			}
		}
		else
		{
			ToastHelper.showWarnToastLong(this.owner.activity, R.string.version_dialog_unable_to_connect_server);
		}
	}
}
