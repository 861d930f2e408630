// Stand-in for the Lightbox PhotoProcessing library, whose filters are native code that no registry
// serves: the same call, each filter done here as a plain pixel transform in Java.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PhotoProcessing {
	/**
	 * One row a filter number: saturation, contrast, red, green and blue gain, and the brightness
	 * added.
	 */
	private static final float[][] FILTERS = {
			{ 1f, 1f, 1f, 1f, 1f, 0f }, // Original
			{ 1.2f, 1.15f, 1f, 1f, 1f, 10f }, // Instafix
			{ 0f, 1.5f, 1f, 1f, 1f, 0f }, // Ansel
			{ 1.5f, 1.3f, 1.05f, 1f, 0.95f, 0f }, // Testino
			{ 1.3f, 1.3f, 1.1f, 1.05f, 0.8f, 15f }, // XPro
			{ 0.6f, 0.9f, 1f, 0.9f, 0.7f, 30f }, // Retro
			{ 0f, 1f, 1f, 1f, 1f, 0f }, // B&W
			{ 0f, 1f, 1.1f, 0.9f, 0.65f, 10f }, // Sepia
			{ 0f, 1f, 0.55f, 0.85f, 1.1f, 15f }, // Cyano
			{ 0.9f, 1f, 1.1f, 1f, 0.9f, 20f }, // Georgia
			{ 0.6f, 1.1f, 1.1f, 1f, 0.8f, 25f }, // Sahara
			{ 1.4f, 1.4f, 1f, 1f, 1f, 0f } }; // HDR

	/**
	 * Returns a new bitmap with filter number position applied; the input is left as it is.
	 */
	public static Bitmap filterPhoto(Bitmap bitmap, int position) {
		float[] filter = FILTERS[position];
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			float grey = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
			pixels[i] = Color.argb(Color.alpha(p), channel(Color.red(p), grey, filter, 2),
					channel(Color.green(p), grey, filter, 3), channel(Color.blue(p), grey, filter, 4));
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int channel(int value, float grey, float[] filter, int gain) {
		float v = (grey + filter[0] * (value - grey) - 128) * filter[1] + 128;
		return Math.max(0, Math.min(255, Math.round(v * filter[gain] + filter[5])));
	}
}
