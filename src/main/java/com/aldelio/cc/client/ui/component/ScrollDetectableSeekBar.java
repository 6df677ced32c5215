/*
 * Seek bar that reports when the finger rests during a drag, not only when it lifts. onTouchEvent
 * writes the progress under the finger and the time it stopped changing to volatile fields. A
 * ScrollStopChecker thread reads those fields and posts a StopNotifier to the main thread through
 * mainHandler.
 */
package com.aldelio.cc.client.ui.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.aldelio.cc.client.util.AsyncTaskUtils;

public class ScrollDetectableSeekBar extends SeekBar
{	
	OnStopScrollListener stopScrollListener;
	final Handler mainHandler;

	volatile long lastScrollTime = 0;
	volatile int pendingProgress = 0;
	volatile int lastNotifiedProgress = 0;
	/**
	 * ACTION_UP clears this, which ends the checker's polling loop.
	 */
	volatile boolean tracking = true;
	
	private Thread scrollWatcher = null;

	public interface OnStopScrollListener
	{
		public void onStopScroll(SeekBar seekBar);
	}

	public ScrollDetectableSeekBar(Context context)
	{
		super(context);
		mainHandler = new Handler(context.getMainLooper());
	}

	public ScrollDetectableSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mainHandler = new Handler(context.getMainLooper());
	}

	public ScrollDetectableSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setOnStopScrollListener(OnStopScrollListener stopScrollListener)
	{
		this.stopScrollListener = stopScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				this.lastScrollTime = 0;
				this.tracking = true;
				break;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				// on slide start
				if (this.lastScrollTime == 0 && (scrollWatcher == null || !scrollWatcher.isAlive()))
				{
					// A new watcher starts only when none is alive, so a second drag does not add
					// a thread.
					scrollWatcher = AsyncTaskUtils.startThread(new ScrollStopChecker(this));
				}
				
				// on slide position changed
				int progress = this.getMax() - (int) (this.getMax() * event.getX() / this.getWidth());
				// The time is refreshed only on the first move or when progress repeats, so it
				// marks when the thumb stopped changing. Progress rises toward the left edge: with
				// max 100 and width 200, x 50 gives 100 - 25 = 75.
				if (this.pendingProgress == 0 || this.pendingProgress == progress)
				{
					this.lastScrollTime = System.currentTimeMillis();
				}
				this.pendingProgress = progress;
				break;
			}
			
			case MotionEvent.ACTION_UP:
			{
				this.lastScrollTime = 0;
				this.lastNotifiedProgress = 0;
				this.tracking = false;
				break;
			}
		}
		
		// The base class still handles every event, so the thumb moves as usual.
		return super.onTouchEvent(event);
	}

}
