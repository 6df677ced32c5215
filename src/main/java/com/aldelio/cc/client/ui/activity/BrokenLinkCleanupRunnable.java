/*
 * Runs on the worker thread. It calls BookApi.deleteBrokenLinks and posts the boolean result to
 * AppPreferenceActivity's static handler, where BrokenLinkResultRunnable shows it.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.api.BookApi;

class BrokenLinkCleanupRunnable implements Runnable
{
	final BrokenLinkCleanupListener listener;

	BrokenLinkCleanupRunnable(BrokenLinkCleanupListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		final boolean result = BookApi.deleteBrokenLinks();
		AppPreferenceActivity.handler.post(new BrokenLinkResultRunnable(this, result));
	}
}
