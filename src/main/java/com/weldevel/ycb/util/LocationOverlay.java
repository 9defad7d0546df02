/*
 * Holds only a private marker bitmap that starts as null and has no methods.
 */
package com.weldevel.ycb.util;

import android.graphics.Bitmap;

public class LocationOverlay {

	private Bitmap gps_marker = null;
}
