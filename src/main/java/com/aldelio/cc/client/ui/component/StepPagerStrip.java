/*
 * Draws one bar per page, coloured by whether the page is before, at or after the current page.
 * The constructor reads gravity from the layout, and sizes and colours from resources. onMeasure
 * asks for the width of all bars plus gaps and padding, and onDraw places the row by gravity.
 * setPageCount triggers a new layout and setCurrentPage only a redraw.
 */
package com.aldelio.cc.client.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.aldelio.cc.client.R;

public class StepPagerStrip extends View
{
	/**
	 * A single-entry attribute set, so index 0 of the obtained array is gravity, which defaults to
	 * top left.
	 */
	private static final int[] ATTRS = new int[]
	{
		android.R.attr.gravity
	};

	private int gravity = Gravity.LEFT | Gravity.TOP;
	private float tabWidth;
	private float tabHeight;
	private float tabSpacing;

	private Paint previousTabPaint;
	private Paint selectedTabPaint;
	private Paint nextTabPaint;

	private int currentPage;
	private int pageCount;
	private RectF tabRect = new RectF();

	public StepPagerStrip(Context context)
	{
		this(context, null);
	}

	public StepPagerStrip(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public StepPagerStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		this.gravity = a.getInteger(0, this.gravity);
		a.recycle();

		final Resources res = getResources();
		this.tabWidth = res.getDimensionPixelSize(R.dimen.step_pager_tab_width);
		this.tabHeight = res.getDimensionPixelSize(R.dimen.step_pager_tab_height);
		this.tabSpacing = res.getDimensionPixelSize(R.dimen.step_pager_tab_spacing);

		this.previousTabPaint = new Paint();
		this.previousTabPaint.setColor(res.getColor(R.color.step_pager_previous_tab_color));

		this.selectedTabPaint = new Paint();
		this.selectedTabPaint.setColor(res.getColor(R.color.step_pager_selected_tab_color));

		this.nextTabPaint = new Paint();
		this.nextTabPaint.setColor(res.getColor(R.color.step_pager_next_tab_color));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// With no pages nothing is drawn, which also avoids a division by zero when bars fill the
		// width.
		if (this.pageCount == 0)
		{
			return;
		}
		// Gaps fall only between bars: 3 bars 20 wide with spacing 4 give 3 * 24 - 4 = 68.
		final float stripWidth = this.pageCount * (this.tabWidth + this.tabSpacing) - this.tabSpacing;
		float stripLeft;
		boolean fillTabs = false;

		switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
		{
			case Gravity.CENTER_HORIZONTAL:
				// Centering ignores padding, unlike the left and right cases.
				stripLeft = (getWidth() - stripWidth) / 2.0f;
				break;
			case Gravity.RIGHT:
				stripLeft = getWidth() - getPaddingRight() - stripWidth;
				break;
			// Fill keeps the left padding and later widens each bar to share the inner width.
			case Gravity.FILL_HORIZONTAL:
				stripLeft = getPaddingLeft();
				fillTabs = true;
				break;
			case Gravity.LEFT:
			default:
				stripLeft = getPaddingLeft();
		}

		switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK)
		{
			case Gravity.CENTER_VERTICAL:
				this.tabRect.top = (int) (getHeight() - this.tabHeight) / 2;
				break;
			case Gravity.BOTTOM:
				this.tabRect.top = getHeight() - getPaddingBottom() - this.tabHeight;
				break;
			case Gravity.TOP:
			default:
				this.tabRect.top = getPaddingTop();
		}
		this.tabRect.bottom = this.tabRect.top + tabHeight;

		float tabWidth = this.tabWidth;
		if (fillTabs)
		{
			// The inner width is shared after the gaps: width 100, no padding, 3 pages and spacing
			// 4 give (100 - 8) / 3 ≈ 30.67.
			tabWidth = (getWidth() - getPaddingRight() - getPaddingLeft() - (pageCount - 1) * tabSpacing)
					/ pageCount;
		}

		for (int i = 0; i < pageCount; i++)
		{
			this.tabRect.left = stripLeft + i * (tabWidth + tabSpacing);
			this.tabRect.right = this.tabRect.left + tabWidth;

			// With currentPage outside 0..pageCount-1, every bar takes the previous or the next
			// colour and none is selected.
			canvas.drawRect(this.tabRect, i < currentPage ? previousTabPaint
					: i > currentPage ? nextTabPaint : selectedTabPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Uses the fixed bar width even under fill gravity. resolveSize then fits the result to
		// the parent's spec.
		final int minWidth = (int) (pageCount * (this.tabWidth + this.tabSpacing) - this.tabSpacing)
				+ getPaddingLeft() + getPaddingRight();
		final int desiredHeight = (int) this.tabHeight + getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	public void setCurrentPage(int index)
	{
		// Only a redraw is needed, because the measured size does not depend on the current page.
		this.currentPage = index;
		invalidate();
	}

	public void setPageCount(int count)
	{
		// The width depends on the count, so the strip is measured again.
		this.pageCount = count;
		requestLayout();
		invalidate();
	}

}
