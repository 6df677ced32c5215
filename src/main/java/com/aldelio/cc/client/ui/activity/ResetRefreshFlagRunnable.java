/*
 * Sets TopTabActivity.refreshing back to false on whichever thread runs it.
 */
package com.aldelio.cc.client.ui.activity;

class ResetRefreshFlagRunnable implements Runnable
{
	final TopTabActivity activity;

	ResetRefreshFlagRunnable(TopTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
	    activity.refreshing = false;
	}
}
