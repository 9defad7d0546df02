/*
 * Only reads cached files. The file name is the URL's hashCode in hex, so two URLs with equal hash
 * codes share one file.
 */
package com.weldevel.ycb.util;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * Images kept on external storage, one file per URL.
 */
public class ImageFileCache {
	private final File dir = new File(Environment.getExternalStorageDirectory(),
			"ycb/imagecache");

	/**
	 * The image saved for url, or null when there is none.
	 */
	public Bitmap getImageBitmap(String url) {
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
