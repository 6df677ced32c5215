package com.aldelio.cc.client.ui.component.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
* An image ready to be shown: the bitmap, turned by the rotation it was given with.
*/
public class ImageData
{
	final Bitmap bitmap;

	ImageData(Bitmap bitmap, int rotation)
	{
		// A multiple of 360, negative ones included, keeps the given bitmap; any other angle makes
		// a rotated, filtered copy.
		if (bitmap != null && rotation % 360 != 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		this.bitmap = bitmap;
	}

	// Undecodable data gives a null bitmap, so nothing is shown.
	ImageData(byte[] data, int rotation)
	{
		this(BitmapFactory.decodeByteArray(data, 0, data.length), rotation);
	}
}
