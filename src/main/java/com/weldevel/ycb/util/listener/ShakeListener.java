/*
 * Registers for accelerometer readings at game rate and compares each reading with the one before
 * it. When the summed per-axis change passes the threshold, it calls the OnShakeListener. The
 * first reading after start() only sets the baseline, because start() clears hasLast.
 */
package com.weldevel.ycb.util.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of a shake of the phone, read from the accelerometer. It listens from construction;
 * stop() and start() pause and resume it. onShake runs on the main thread.
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Change of acceleration, in m/s² summed over the three axes, between two readings that
	 * counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 15;
	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private boolean hasLast;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		hasLast = false;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer is never registered, so no shake is ever reported.
		if (sensor != null)
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
		// For example, readings (0, 0, 9.8) then (12, 5, 9.8) change by 17, which is above 15. The
		// reading is saved as the new baseline whether or not it is a shake, so each one is
		// compared only with the one just before it.
		boolean shaken = hasLast && change > SHAKE_THRESHOLD;
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
		if (shaken && onShakeListener != null)
			onShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
