/*
 * Configures the shared image loader once and builds round and mirrored versions of a bitmap. Both
 * bitmap methods draw into a new ARGB_8888 bitmap and return it, without drawing into the source.
 * Each uses a Porter-Duff mode to mask one drawing with another.
 */
package com.elrarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Image loader set-up and the round and reflected forms of a bitmap.
 */
public class BitmapUtil {

	/** Gap between an image and its reflection, in pixels. */
	private static final int REFLECTION_GAP = 4;

	/**
	 * Initialises the loader for the application of context, once; later calls do nothing.
	 */
	public static void initImageLoaderConfig(ImageLoader imageLoader, Context context) {
		if (!imageLoader.isInited()) {
			// The application context is passed, so the loader holds no reference to an activity.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(getImageLoaderOptions())
					.build();
			imageLoader.init(config);
		}
	}

	/**
	 * Display options: images are kept in the memory and the disk cache.
	 */
	public static DisplayImageOptions getImageLoaderOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * The bitmap cut to the largest circle centred in it, outside the circle transparent.
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		// The output is a square whose side is the shorter edge; a 200x100 bitmap gives 100x100.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first; SRC_IN then keeps the source pixels only where the
		// circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the crop: for 200x100, left = (200 - 100) / 2 = 50 and top = 0, so columns 50 to
		// 150 are used.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * The bitmap with its lower half mirrored below it, fading out towards the bottom.
	 */
	public static Bitmap createReflectedImages(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the lower half, flipped vertically; for a height of 101 it starts at row 50 and is
		// 51 rows tall.
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height / 2, width, height - height / 2, matrix, false);
		// Output height is original + gap + reflection, e.g. 100 + 4 + 50 = 154.
		Bitmap output = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflection.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		Paint paint = new Paint();
		// The gradient starts at the top of the gap, so alpha runs from 0x70 at y = height down to
		// 0 at the bottom edge.
		paint.setShader(new LinearGradient(0, height, 0, output.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps what is already drawn, scaled by the gradient's alpha, which fades the
		// reflection; the gap stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, output.getHeight(), paint);
		return output;
	}
}
