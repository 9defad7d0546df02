/*
 * An hour and minute chooser backed by one Calendar. Each button rolls a field, show() rewrites
 * the labels from the Calendar, and the watcher, if set, gets the new hour of day, minute and
 * AM/PM. The display format only changes how the hour is shown; getTime and the watcher always
 * report the 24-hour value.
 */
package com.weldevel.ycb.util;

import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;

/**
 * Hour and minute, each with + and - buttons, and an AM/PM button; starts at the current time.
 */
public class TimePicker extends LinearLayout {
	public interface TimeWatcher {
		void onTimeChanged(int hourOfDay, int minute, int amPm);
	}

	private final Calendar time = Calendar.getInstance();
	private TextView hourDisplay, minDisplay;
	private Button amPm;
	/**
	 * Shows 12-hour form until setCurrentTimeFormate(24) is called; any other value also means
	 * 12-hour.
	 */
	private int format = 12;
	private TimeWatcher watcher;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timepicker, this, true);
		hourDisplay = (TextView) findViewById(R.id.hour_display);
		minDisplay = (TextView) findViewById(R.id.min_display);
		amPm = (Button) findViewById(R.id.am_pm);
		findViewById(R.id.hour_plus).setOnClickListener(roll(Calendar.HOUR_OF_DAY, 1));
		findViewById(R.id.hour_minus).setOnClickListener(roll(Calendar.HOUR_OF_DAY, -1));
		findViewById(R.id.min_plus).setOnClickListener(roll(Calendar.MINUTE, 1));
		findViewById(R.id.min_minus).setOnClickListener(roll(Calendar.MINUTE, -1));
		// Rolling HOUR_OF_DAY by 12 wraps within 0-23. So 9:00 becomes 21:00 and 21:00 becomes
		// 9:00, flipping AM and PM without touching the minutes.
		amPm.setOnClickListener(roll(Calendar.HOUR_OF_DAY, 12));
		show();
	}

	/**
	 * 24 shows the hour as 00-23; 12 shows 1-12 beside AM/PM.
	 */
	public void setCurrentTimeFormate(int format) {
		this.format = format;
		show();
	}

	public void setAMPMVisible(boolean visible) {
		amPm.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTimeChangedListener(TimeWatcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * "HH:mm" in 24-hour form, whatever the display format.
	 */
	public String getTime() {
		return String.format(Locale.US, "%02d:%02d",
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	}

	private OnClickListener roll(final int field, final int amount) {
		return new OnClickListener() {
			public void onClick(View v) {
				// roll wraps without carrying. Minute 59 plus one gives 00 of the same hour, and
				// hour 23 plus one gives 0 of the same day.
				time.roll(field, amount);
				show();
				if (watcher != null)
					watcher.onTimeChanged(time.get(Calendar.HOUR_OF_DAY),
							time.get(Calendar.MINUTE), time.get(Calendar.AM_PM));
			}
		};
	}

	private void show() {
		int hour = time.get(Calendar.HOUR_OF_DAY);
		if (format != 24)
			hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
		hourDisplay.setText(String.format(Locale.US, "%02d", hour));
		minDisplay.setText(String.format(Locale.US, "%02d", time.get(Calendar.MINUTE)));
		amPm.setText(time.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}
}
