package com.jhatpat.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalrerex.jhatpat.Data.RoundedImage;

/**
 * ImageLoader for profile pictures: each picture is cropped to a circle.
 */
public class CircularImageLoader extends ImageLoader {

	public CircularImageLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(Bitmap bitmap) {
		return RoundedImage.GetBitmapClippedCircle(bitmap);
	}
}
