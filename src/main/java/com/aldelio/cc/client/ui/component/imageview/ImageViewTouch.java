/*
 * Image view that turns touches into pinch zoom, double-tap zoom steps, panning, flings and taps
 * reported by screen region. onTouchEvent gives every event to a ScaleGestureDetector, and gives
 * it to a GestureDetector only when no pinch is involved. The inner listeners call zoom and pan
 * methods of the base class. currentScale is shared by both listeners and onZoom, and
 * zoomDirection makes repeated double taps cycle. The area listener is held weakly.
 */
package com.aldelio.cc.client.ui.component.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
* This is the main ImageViewTouch class. From here we got all the 
* user interactions, like pinch, zoom, scroll
*/
public class ImageViewTouch extends ImageViewTouchBase
{
	protected ScaleGestureDetector scaleDetector;
	protected GestureDetector gestureDetector;
	protected int touchSlop;
	protected float currentScale;
	protected int zoomDirection;
	protected GestureListener gestureListener;
	protected ScaleListener scaleListener;
	protected boolean doubleTapEnabled = true;
	protected boolean scrollEnabled = true;
	protected boolean scaleEnabled = true;
	protected boolean flingEnabled = true;
	/**
	 * Null until setListener is called. A cleared reference drops callbacks silently.
	 */
	private WeakReference<OnAreaTouchListener> listenerRef = null;
	/**
	 * setImage sets this to a third of the maximum zoom, so the steps follow each image.
	 */
	protected float zoomStep;

	public ImageViewTouch(Context context)
	{
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDoubleTapEnabled(boolean value)
	{
		this.doubleTapEnabled = value;
	}

	public void setScrollEnabled(boolean value)
	{
		this.scrollEnabled = value;
	}

	public void setScaleEnabled(boolean value)
	{
		this.scaleEnabled = value;
	}

	public void setFlingEnabled(boolean value)
	{
		this.flingEnabled = value;
	}

	@Override
	protected void init()
	{
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new GestureListener();
		scaleListener = new ScaleListener();

		scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
		gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

		currentScale = 1.0f;
		zoomDirection = 1;
	}

	@Override
	public void setImage(final ImageData image, final boolean isFirst)
	{
		super.setImage(image, isFirst);
		zoomStep = getMaxZoom() / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The pinch state is read before and after feeding the detector, so the event that starts
		// or ends a pinch is not also taken as a tap or scroll.
		boolean scaleInProgress = scaleDetector.isInProgress();
		scaleDetector.onTouchEvent(event);

		if (!scaleInProgress && !scaleDetector.isInProgress())
		{
			gestureDetector.onTouchEvent(event);

			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					if (listenerRef != null)
					{
						OnAreaTouchListener listener = listenerRef.get();
						if (listener != null)
						{
							listener.onTouchEnd();
						}
					}
					break;
				}
			}
		}

		// Always true, so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	protected void onZoom(float scale)
	{
		super.onZoom(scale);

		// While a pinch runs, ScaleListener sets currentScale itself.
		if (!scaleDetector.isInProgress())
		{
			currentScale = scale;
		}
	}

	/**
	* Next zoom level for a double tap: steps up by zoomStep while that stays
	* within maxZoom, then jumps to maxZoom, and the following call resets to 1.
	*/
	protected float nextZoomLevel(float value, float maxZoom)
	{
		float newValue;

		if (zoomDirection == 1)
		{

			// With maxZoom 3, zoomStep is 1. From scale 1 the test 1 + 1 + 1 <= 3 passes, giving
			// 2. From 2 it gives 4 > 3, so the result is 3 and the direction flips. The next call
			// returns 1.
			if ((zoomStep + zoomStep + value) <= maxZoom)
			{
				newValue = value + zoomStep;
			}
			else
			{
				// we are reached maxZoom
				zoomDirection = -1;
				newValue = maxZoom;
			}
		}
		else
		{
			zoomDirection = 1;
			newValue = 1.0f;
		}

		return newValue;
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			if (scaleEnabled)
			{
				// getScaleFactor is the change since the previous scale event, so multiplying it
				// into currentScale accumulates the pinch. The target is then clamped to 0.1..max
				// zoom.
				float targetScale = detector.getScaleFactor() * currentScale;
				targetScale = Math.min(getMaxZoom(), Math.max(targetScale, 0.1f));
				zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
				currentScale = Math.min(getMaxZoom(), Math.max(targetScale, 0.1f));
				zoomDirection = 1;
				invalidate();
			}
			return true;
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			AnchorPosition pos = getTouchRegion(event);
			if (listenerRef != null)
			{
				OnAreaTouchListener listener = listenerRef.get();
				if (listener != null)
				{
					listener.onSingleTap(pos);
				}
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent event)
		{
			AnchorPosition pos = getTouchRegion(event);
			if (listenerRef != null)
			{
				OnAreaTouchListener listener = listenerRef.get();
				if (listener != null)
				{
					listener.onLongPress(pos);
				}
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			// Returning true consumes the tap even when double tap is off.
			if (!doubleTapEnabled)
				return true;

			float scale = getScale();
			float targetScale = scale;

			// nextZoomLevel also advances zoomDirection, so each double tap moves the cycle one
			// step. The clamped result is animated for 200 ms around the tap point.
			targetScale = Math.min(getMaxZoom(), Math.max(nextZoomLevel(scale, getMaxZoom()), 0.1f));

			currentScale = targetScale;
			animateZoomTo(targetScale, event.getX(), event.getY(), 200);

			invalidate();

			return super.onDoubleTap(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (!scrollEnabled)
				return true;

			// Unlike the disabled case, these checks return false and leave the scroll unconsumed.
			if (e1 == null || e2 == null)
				return false;
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (scaleDetector.isInProgress())
				return false;
			if (getScale() == 1f && isImageFitted())
				return false;

			// Scroll distances are the old position minus the new one, so they are negated to move
			// the image with the finger.
			panBy(-distanceX, -distanceY);
			invalidate();

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (!flingEnabled)
				return true;
			// Without both events there is no fling to apply.
			if (e1 == null || e2 == null)
				return false;
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (scaleDetector.isInProgress())
				return false;

			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();

			// Only a fling faster than 800 pixels per second on either axis pans. The pan is half
			// the drag distance, not a value derived from velocity, animated over 300 ms.
			if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800)
			{
				animatePanBy(diffX / 2, diffY / 2, 300);
				invalidate();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public enum AnchorPosition
	{
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER_TOP, MIDDLE_CENTER, MIDDLE_CENTER_BOTTOM, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}

	public interface OnAreaTouchListener
	{
		void onSingleTap(AnchorPosition position);

		void onLongPress(AnchorPosition position);

		void onTouchEnd();
	}

	public void setListener(OnAreaTouchListener listener)
	{
		this.listenerRef = new WeakReference<OnAreaTouchListener>(listener);
	}

	private AnchorPosition getTouchRegion(MotionEvent event)
	{
		// Columns split at 25% and 75% of the width, and rows at 20% and 80% of the height. Only
		// the centre column splits its middle band again, at 40% and 60%. For a 400 by 500 view, a
		// tap at (200, 260) is in the centre column between 200 and 300, giving MIDDLE_CENTER.
		int leftSplit = (int) (viewWidth * 0.25);
		int rightSplit = (int) (viewWidth * 0.75);
		int topSplit = (int) (viewHeight * 0.2);
		int centerTopSplit = (int) (viewHeight * 0.4);
		int centerBottomSplit = (int) (viewHeight * 0.6);
		int bottomSplit = (int) (viewHeight * 0.8);

		int x = (int) event.getX();
		int y = (int) event.getY();
		// The comparisons are strict, so a point exactly on a split falls into the next region.
		if (leftSplit > x)
		{
			if (topSplit > y)
				return AnchorPosition.TOP_LEFT;
			if (bottomSplit > y)
				return AnchorPosition.MIDDLE_LEFT;
			return AnchorPosition.BOTTOM_LEFT;
		}
		else if (rightSplit > x)
		{
			if (topSplit > y)
				return AnchorPosition.TOP_CENTER;
			if (bottomSplit > y)
			{
				if (centerTopSplit > y)
					return AnchorPosition.MIDDLE_CENTER_TOP;
				if (centerBottomSplit > y)
					return AnchorPosition.MIDDLE_CENTER;
				return AnchorPosition.MIDDLE_CENTER_BOTTOM;
			}
			return AnchorPosition.BOTTOM_CENTER;
		}
		else
		{
			if (topSplit > y)
				return AnchorPosition.TOP_RIGHT;
			if (bottomSplit > y)
				return AnchorPosition.MIDDLE_RIGHT;
			return AnchorPosition.BOTTOM_RIGHT;
		}
	}

}
