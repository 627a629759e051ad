/*
 * Turns cached pictures into Bitmaps sized for a view. Every loader maps the URL to a file name in
 * AppConfig.cacheDir and decodes it through loadSampledBitmap at a power-of-two reduction. Some
 * loaders then scale the result further. compressBitmap re-encodes raw bytes as JPEG and does not
 * touch the cache.
 */
package com.zm.DragonMarket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Pictures in the image cache (AppConfig.cacheDir), looked up by their URL. Every load returns
 * null when the picture is not in the cache yet.
 */
public class BitmapUtils {

	/**
	 * Decodes the bytes, re-encodes them as JPEG at the given quality (0 to 100) and recycles the
	 * decoded bitmap, so only the returned bytes remain.
	 */
	public static byte[] compressBitmap(byte[] data, int quality) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		bitmap.recycle();
		return bos.toByteArray();
	}

	public static String getCacheFileName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** the URL of the picture scaled to the given width */
	public static String getThumbnailPath(String url, int width) {
		return url + "?w=" + width;
	}

	public static Bitmap loadCachedBitmap(Context context, String url, boolean whole) {
		// Zero sizes turn sampling off, so the cached picture is decoded at full size.
		return loadSampledBitmap(context, url, 0, 0);
	}

	/** decoded at the smallest power-of-two sample that stays at least width x height */
	public static Bitmap loadSampledBitmap(Context context, String url, int width, int height) {
		File file = new File(AppConfig.cacheDir, getCacheFileName(url));
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		// The sample doubles while both halved sides still reach the request. For example,
		// 1600x1200 asked at 400x300 goes 1, 2, 4 and stops because 1600/8 = 200 < 400, which
		// gives a 400x300 bitmap.
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** scaled to fit inside width x height, keeping its shape */
	public static Bitmap loadFittedBitmap(Context context, String url, int width, int height) {
		Bitmap bitmap = loadSampledBitmap(context, url, width, height);
		if (bitmap == null || height <= 0) {
			return bitmap;
		}
		// The smaller ratio keeps both sides inside the box: 400x300 into 200x200 gives min(0.5,
		// 0.67) = 0.5, so the result is 200x150.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** scaled to exactly width x height */
	public static Bitmap loadScaledBitmap(Context context, String url, int width, int height) {
		Bitmap bitmap = loadSampledBitmap(context, url, width, height);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** scaled to the given width, keeping its shape */
	public static Bitmap loadWidthScaledBitmap(Context context, String url, int width) {
		Bitmap bitmap = loadSampledBitmap(context, url, 0, 0);
		if (bitmap == null) {
			return null;
		}
		// The height follows the width in integer math and is at least 1: 800x600 scaled to width
		// 200 gives 600*200/800 = 150.
		return Bitmap.createScaledBitmap(bitmap, width,
				Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
	}
}
