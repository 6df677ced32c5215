package com.aldelio.cc.client.ui.component.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.model.ViewerInitialPosition;

/**
* Shows an image at its own size and zooms and pans it with a matrix. An image larger than the
* view starts at the corner or edge that the viewer's initial position setting names.
*/
public abstract class ImageViewTouchBase extends ImageView
{
	/**
	 * Only reported by getMaxZoom; zoomTo itself does not clamp to it.
	 */
	private static final float MAX_ZOOM = 3f;

	protected int viewWidth;
	protected int viewHeight;

	// baseMatrix places the image at scale 1; suppMatrix adds the zoom and pan
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private Bitmap bitmap;

	public ImageViewTouchBase(Context context)
	{
		super(context);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	protected void init()
	{
		setScaleType(ScaleType.MATRIX);
	}

	public void setImage(Bitmap bitmap, int rotation, boolean reset)
	{
		setImage(new ImageData(bitmap, rotation), reset);
	}

	public void setImage(byte[] data, int rotation, boolean reset)
	{
		setImage(new ImageData(data, rotation), reset);
	}

	/**
	* With isFirst the zoom and pan start over; otherwise they carry over to the new image.
	*/
	public void setImage(ImageData image, boolean isFirst)
	{
		// The bitmap is stored first because placeImage and updateMatrix read it.
		this.bitmap = image.bitmap;
		setImageBitmap(this.bitmap);
		if (isFirst)
		{
			suppMatrix.reset();
		}
		placeImage();
		// Listeners hear the scale even when it did not change, e.g. 1 after a reset.
		onZoom(getScale());
	}

	/**
	* Frees the image; the view shows nothing afterwards.
	*/
	public void dispose()
	{
		// The drawable is cleared before the recycle so the view never draws a recycled bitmap.
		setImageDrawable(null);
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	public float getMaxZoom()
	{
		return MAX_ZOOM;
	}

	public float getScale()
	{
		// Only suppMatrix holds the zoom, and zoomTo scales both axes alike, so the X scale stands
		// for both.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	* True when the image at scale 1 fits in the view, so there is nothing to pan.
	*/
	public boolean isImageFitted()
	{
		return bitmap == null || (bitmap.getWidth() <= viewWidth && bitmap.getHeight() <= viewHeight);
	}

	public void zoomTo(float scale, float centerX, float centerY)
	{
		// A ratio to the current scale about the given centre, e.g. going from 2 to 3 posts 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		updateMatrix();
		onZoom(getScale());
	}

	public void panBy(float dx, float dy)
	{
		suppMatrix.postTranslate(dx, dy);
		updateMatrix();
	}

	public void animateZoomTo(final float scale, final float centerX, final float centerY, int durationMs)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
		animator.setDuration(durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Each frame zooms to an absolute scale, so the frames do not pile up.
				zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
			}
		});
		animator.start();
	}

	public void animatePanBy(final float dx, final float dy, int durationMs)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			// the part of the pan already applied
			private float done = 0f;

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float fraction = (Float) animation.getAnimatedValue();
				// Only the step since the last frame is posted, e.g. fractions 0.3, 0.7 and 1 pan
				// 0.3, 0.4 and 0.3 of dx.
				panBy(dx * (fraction - done), dy * (fraction - done));
				done = fraction;
			}
		});
		animator.start();
	}

	/**
	* Called with the new scale after each zoom.
	*/
	protected void onZoom(float scale)
	{
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The offsets depend on the view's width and height, so the image is placed again on each
		// size change.
		placeImage();
	}

	private void placeImage()
	{
		baseMatrix.reset();
		if (bitmap != null)
		{
			// the position's ordinal gives the column (ordinal % 3) and row (ordinal / 3)
			int cell = ((ViewerInitialPosition) AppSettings.getInstance().getValue(PreferenceKey.VIEWER_INITIAL_POSITION)).ordinal();
			// E.g. an image 1600 wide in a view 1000 wide: columns 0, 1 and 2 give 0, -300 and
			// -600.
			baseMatrix.postTranslate(offset(viewWidth - bitmap.getWidth(), cell % 3), offset(viewHeight - bitmap.getHeight(), cell / 3));
		}
		updateMatrix();
	}

	/**
	* Offset for the free space: half of it when the image fits, else none, half or all of the
	* overflow for column or row 0, 1 or 2.
	*/
	private static float offset(int space, int cell)
	{
		return space >= 0 ? space / 2f : space * cell / 2f;
	}

	/**
	* Shows the image with both matrices, moved first so that it is centred along a side shorter
	* than the view and leaves no gap at either edge along a longer one.
	*/
	private void updateMatrix()
	{
		if (bitmap != null)
		{
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			getDisplayMatrix().mapRect(rect);
			// The correction goes into suppMatrix, so it stays part of the pan.
			suppMatrix.postTranslate(fit(rect.left, rect.right, viewWidth), fit(rect.top, rect.bottom, viewHeight));
		}
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix()
	{
		displayMatrix.set(baseMatrix);
		// Base first, then zoom and pan, so suppMatrix acts in view coordinates.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private static float fit(float start, float end, int size)
	{
		if (end - start < size)
		{
			// E.g. size 1000, image from 100 to 700: it moves by 100, to 200..800.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0)
		{
			return -start;
		}
		// Along a longer side, a gap at the start pulls the start to 0, and a gap at the end pulls
		// the end to size.
		return end < size ? size - end : 0;
	}
}
