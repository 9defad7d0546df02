/*
 * Draws a progress ring sized to the smaller side of the view: a grey full circle, a coloured arc
 * over it, and the number centred inside. Progress is clamped to 0-100 and kept in a volatile
 * field, so a background thread can set it and the next draw on the UI thread reads the new value.
 */
package com.weldevel.ycb.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to progress out of 100, with the number in its middle.
 */
public class CircleProgressBar extends View {
	private static final int MAX = 100;
	private volatile int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called from any thread; the view is redrawn on the UI thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// Insetting by half the stroke keeps the thick line inside the view. A 200 px square gives
		// a 20 px stroke and an oval from 10 to 190.
		oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#17c5e3"));
		// -90 degrees is the top, so a progress of 25 sweeps 90 degrees clockwise from there.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(progress), size / 2,
				size / 2 - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
