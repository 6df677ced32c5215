package com.aldelio.cc.client.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.aldelio.cc.client.R;

public class ShelvesGridView extends GridView
{
	/** cached background bitmap */
	private Bitmap cachedBackground = null;

	/** 9patch image used for background */
	private NinePatchDrawable background;
	private int rowHeight;

	public ShelvesGridView(Context context)
	{
		super(context);
		loadAttributes(context, null, 0);
	}

	public ShelvesGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadAttributes(context, attrs, 0);
	}

	public ShelvesGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadAttributes(context, attrs, defStyle);
	}

	public void setRowHeight(int rowHeight)
	{
		this.rowHeight = rowHeight;
		// Drops the cached stripe so the next draw rebuilds it at the new height.
		this.cachedBackground = null;
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShelvesGridView,
				defStyle, 0);

		// Attribute index 0 must reference a nine-patch drawable, or the cast fails. Without it the
		// shelf background of the layout is used.
		this.background = (NinePatchDrawable) getResources().getDrawable(a.getResourceId(R.styleable.ShelvesGridView_shelfBackground, R.drawable.shelf_background));
		a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (getBackgroundBitmap() != null)
		{
			int y = 0;
			if (this.getChildCount() > 0)
			{
				// Stripes start at the first child's top, which can be negative, so they scroll
				// with the items.
				y = this.getChildAt(0).getTop();
			}

			int height = this.getHeight();
			while (y < height)
			{
				canvas.drawBitmap(getBackgroundBitmap(), 0, y, null);
				// Each step is one pixel taller than the stripe. With rowHeight 100, stripes land
				// at 0, 101, 202.
				y += this.rowHeight + 1;
			}
		}

		// The background is painted first so the children draw over it.
		super.dispatchDraw(canvas);
	}

	private Bitmap getBackgroundBitmap()
	{
		// The bitmap is reused until setRowHeight clears it or the width changes. Width and rowHeight
		// must be positive at the first draw, because createBitmap rejects zero sizes.
		if (this.cachedBackground == null || this.cachedBackground.getWidth() != this.getWidth())
		{
			int width = this.getWidth();

			this.cachedBackground = Bitmap.createBitmap(width, this.rowHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cachedBackground);

			this.background.setBounds(0, 0, width, this.rowHeight);
			this.background.draw(canvas);
		}

		return this.cachedBackground;
	}

}
