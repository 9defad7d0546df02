/*
 * Adds nothing to CircleProgressBar; it only passes the layout constructor through.
 */
package com.weldevel.ycb.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drive-detail score ring; it draws as CircleProgressBar.
 */
public class NewCircleProgressBar extends CircleProgressBar {
	public NewCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
