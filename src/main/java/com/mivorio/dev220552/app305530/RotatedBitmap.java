/*
 * Holds a bitmap, its size and the size of its bounding box after turning it by rotation degrees.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap  {
	int height;
	int rotation;
	int rotatedHeight;
	int rotatedWidth;
	int width;
	Bitmap bitmap;


	public RotatedBitmap() {
		rotation = 0;
		setBitmap(null);
	}

	/**
	 * Translations leave the mapped size unchanged: 100x50 at 90 gives 50x100, and 100x100 at 45
	 * gives about 141.4, cast to 141. Call this again after changing rotation.
	 */
	final void updateRotatedSize() {
		Matrix matrix = new Matrix();
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postRotate(rotation);
		matrix.postTranslate(width / 2, width / 2);

		RectF rectf = new RectF(0.0F, 0.0F, width, height);
		matrix.mapRect(rectf);
		rotatedWidth = (int)rectf.width();
		rotatedHeight = (int)rectf.height();
	}


	public final void setBitmap(Bitmap source) {
		bitmap = source;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			updateRotatedSize();
		}

	}
}
