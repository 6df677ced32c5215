package com.aldelio.cc.client.ui.component;

/**
 * Polls while the seek bar is tracked and, once the thumb has rested for more than 500 ms,
 * posts a single stop notification to the main thread.
 */
class ScrollStopChecker implements Runnable
{
	final ScrollDetectableSeekBar seekBar;

	ScrollStopChecker(ScrollDetectableSeekBar seekBar)
	{
		this.seekBar = seekBar;
	}

	public void run()
	{
		// Polls with no sleep until tracking is cleared or a stop is detected.
		while (this.seekBar.tracking)
		{
			if (this.seekBar.lastScrollTime > 0
					&& (System.currentTimeMillis() - this.seekBar.lastScrollTime) > 500L)
			{
				// Notifies only when a listener is set and the rest position differs from the last
				// one reported, so the same value is reported once.
				if (this.seekBar.stopScrollListener != null
						&& this.seekBar.lastNotifiedProgress != this.seekBar.pendingProgress)
				{
					this.seekBar.mainHandler.post(new StopNotifier(this));
				}
				this.seekBar.lastNotifiedProgress = this.seekBar.pendingProgress;
				this.seekBar.lastScrollTime = 0;
				this.seekBar.pendingProgress = 0;

				// The thread ends after one stop. The next move with lastScrollTime at 0 starts a
				// new checker.
				break;
			}
		}
	}

}
