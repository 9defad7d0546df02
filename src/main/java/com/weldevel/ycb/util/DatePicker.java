/*
 * A three-field date chooser backed by one Calendar. Each button rolls one field of that Calendar,
 * the labels are rewritten from it, and the watcher, if set, is told. getDate reads the same
 * Calendar, so the shown date and the returned value always agree.
 */
package com.weldevel.ycb.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.ycb.R;

/**
 * Year, month and day, each with + and - buttons; starts at today.
 */
public class DatePicker extends LinearLayout {
	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	private final Calendar date = Calendar.getInstance();
	private TextView yearDisplay, monthDisplay, dateDisplay;
	private DateWatcher watcher;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.datepicker, this, true);
		yearDisplay = (TextView) findViewById(R.id.year_display);
		monthDisplay = (TextView) findViewById(R.id.month_display);
		dateDisplay = (TextView) findViewById(R.id.date_display);
		findViewById(R.id.year_plus).setOnClickListener(roll(Calendar.YEAR, 1));
		findViewById(R.id.year_minus).setOnClickListener(roll(Calendar.YEAR, -1));
		findViewById(R.id.month_plus).setOnClickListener(roll(Calendar.MONTH, 1));
		findViewById(R.id.month_minus).setOnClickListener(roll(Calendar.MONTH, -1));
		findViewById(R.id.date_plus).setOnClickListener(roll(Calendar.DAY_OF_MONTH, 1));
		findViewById(R.id.date_minus).setOnClickListener(roll(Calendar.DAY_OF_MONTH, -1));
		show();
	}

	public void setDateChangedListener(DateWatcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
	}

	private OnClickListener roll(final int field, final int amount) {
		return new OnClickListener() {
			public void onClick(View v) {
				// roll wraps within the one field and never carries into a larger one. December
				// plus one month is January of the same year, and the 31st plus one day is the 1st
				// of the same month.
				date.roll(field, amount);
				show();
				if (watcher != null)
					watcher.onDateChanged(date);
			}
		};
	}

	private void show() {
		yearDisplay.setText(String.valueOf(date.get(Calendar.YEAR)));
		// MONTH is zero-based, hence the +1, and %02d pads, so March shows as 03.
		monthDisplay.setText(String.format(Locale.US, "%02d", date.get(Calendar.MONTH) + 1));
		dateDisplay.setText(String.format(Locale.US, "%02d", date.get(Calendar.DAY_OF_MONTH)));
	}
}
