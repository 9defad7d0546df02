/*
 * Builds 300 ms horizontal slides measured in parent widths. 1.0 is one parent width to the right,
 * so the incoming view travels from 1.0 to 0 while the outgoing one moves from 0 to -1.
 */
package com.weldevel.ycb.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for switching a ViewFlipper's child: the new one comes in from the right
 * while the old one leaves to the left.
 */
public class AnimationUtil {
	private static final long DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
