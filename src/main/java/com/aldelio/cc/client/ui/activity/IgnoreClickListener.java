/*
 * Dialog button handler with an empty body. Choosing its button runs no action of its own.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener
{
	final TopTabActivity activity;

	IgnoreClickListener(TopTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
