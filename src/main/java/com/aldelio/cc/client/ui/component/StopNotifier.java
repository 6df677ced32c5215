/*
 * Runs on the main thread and calls the seek bar's stop listener with that seek bar.
 */
package com.aldelio.cc.client.ui.component;

class StopNotifier implements Runnable
{
	final ScrollStopChecker checker;
	
	StopNotifier(ScrollStopChecker checker)
	{
		this.checker = checker;
	}
	
	public void run()
	{
		this.checker.seekBar.stopScrollListener.onStopScroll(this.checker.seekBar);
	}

}
