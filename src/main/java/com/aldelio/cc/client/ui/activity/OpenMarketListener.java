package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.ToastHelper;

class OpenMarketListener implements DialogInterface.OnClickListener
{
	final TopTabActivity activity;

	OpenMarketListener(TopTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		// Guards against devices with no store app, where startActivity would throw.
		if (DisplayUtils.canHandleIntent(activity, intent))
			activity.startActivity(intent);
		else {
			ToastHelper.showWarnToastLong(activity, R.string.ui_common_cannot_handle_intent);
		}
	}
}
