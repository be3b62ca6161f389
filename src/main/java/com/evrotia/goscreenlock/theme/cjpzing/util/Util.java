/*
 * Bitmap helpers: one decodes a raw resource into a Bitmap, and the others free a bitmap, bare or
 * inside a BitmapDrawable, skipping null and already recycled ones.
 */
package com.evrotia.goscreenlock.theme.cjpzing.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * Decodes a raw resource. The stream is always closed, and a failed close is only logged.
	 * Returns null when decoding fails.
	 */
	public static Bitmap decodeStream(Context context, int resId, BitmapFactory.Options opts) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// The decode result is computed before the finally block closes the stream.
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void destroyDrawable(BitmapDrawable drawable) {
		if (drawable != null) {
			destroyBitmap(drawable.getBitmap());
		}
	}

	public static void destroyBitmap(Bitmap bitmap) {
		// The isRecycled check means releasing the same bitmap twice does nothing the second time.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
