/*
 * Reports the outcome of broken-link deletion with a done toast or an error toast. It is posted
 * through AppPreferenceActivity.handler, so it runs on that handler's thread and not on the worker
 * thread.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.ToastHelper;

class BrokenLinkResultRunnable implements Runnable
{
	private final boolean success;
	/**
	 * The toast context is reached through owner.listener.activity.
	 */
	final BrokenLinkCleanupRunnable owner;

	BrokenLinkResultRunnable(BrokenLinkCleanupRunnable owner, boolean success)
	{
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void run()
	{
		if (success)
		{
			ToastHelper.showDoneToast(owner.listener.activity.getApplicationContext(),
					R.string.configuration_toast_succeed_to_delete_broken_link);
		}
		else
		{
			ToastHelper.showErrorToast(owner.listener.activity.getApplicationContext(),
					R.string.configuration_toast_failed_to_delete_broken_link);
		}
	}
}
