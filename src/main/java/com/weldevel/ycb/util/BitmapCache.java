/*
 * Keeps decoded images in memory only, keyed by URL; nothing outlives the object.
 */
package com.weldevel.ycb.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's in-memory image cache: up to 8 MB of bitmaps, least recently used dropped first.
 */
public class BitmapCache implements ImageCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are counted in bytes. A 1000x1000 ARGB_8888 bitmap counts 4,000,000, so two of
			// them nearly fill the 8,388,608-byte limit.
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
