/*
 * Renders the activity's top-level window view into a bitmap and saves it as a PNG. Also picks a
 * writable directory for that file and for others.
 */
package com.weldevel.ycb.util;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screen pictures for sharing.
 */
public class ScreenshotTools {

	/**
	 * Saves what the activity's window shows as screenshot.png in getAvailablePath and returns
	 * its path, or null when it cannot be written.
	 */
	public static String takeScreenShot(Activity activity, Context context) {
		View view = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps createBitmap from throwing on a zero size before layout. In that
		// case the picture is a blank single pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The name is fixed, so each call overwrites the previous screenshot.
		String path = getAvailablePath(context) + File.separator + "screenshot.png";
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A writable directory: the app's external files directory, or its internal one when there
	 * is no external storage.
	 */
	public static String getAvailablePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
			dir = context.getFilesDir();
		return dir.getAbsolutePath();
	}
}
