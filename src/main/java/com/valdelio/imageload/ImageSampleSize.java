/*
 * Static helper that picks a BitmapFactory sample size from the width and height in options.
 */
package com.valdelio.imageload;

import android.graphics.BitmapFactory;

public class ImageSampleSize {
	/**
	 * The smallest power-of-two sample size that brings the image within maxNumOfPixels pixels
	 * (-1: no limit), without making its shorter side smaller than minSideLength (-1: no limit).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		int size = 1;
		// Example: a 2000x1500 image with a 1000000-pixel limit is 3000000 pixels at size 1, so
		// size becomes 2. At size 2 it is 1000x750 = 750000, which fits, so 2 is returned. The
		// long cast keeps the product from overflowing int.
		while (maxNumOfPixels != -1 && (long) (w / size) * (h / size) > maxNumOfPixels
				&& (minSideLength == -1 || Math.min(w, h) / (size * 2) >= minSideLength)) {
			size *= 2;
		}
		return size;
	}
}
