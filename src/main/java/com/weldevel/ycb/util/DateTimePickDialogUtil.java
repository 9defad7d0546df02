/*
 * Shows a dialog with the platform date and time pickers, started at a time parsed from text. On
 * confirm it writes the picked moment into a TextView in the same text form. One SimpleDateFormat
 * both parses the start text and formats the result, so both always use the same pattern.
 */
package com.weldevel.ycb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.weldevel.ycb.R;

/**
 * A date and time dialog that writes the choice into a TextView as "yyyy年MM月dd日 HH:mm".
 */
public class DateTimePickDialogUtil {
	private static final String FORMAT = "yyyy年MM月dd日 HH:mm";
	private Activity activity;
	private String initDateTime;

	/**
	 * initDateTime, in the same format, is where the pickers start; the current time if it
	 * cannot be read.
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView target) {
		final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		Calendar calendar = Calendar.getInstance();
		// initDateTime must be non-null. Only a ParseException is caught, and it leaves calendar
		// at the current time.
		try {
			calendar.setTime(sdf.parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.datetimepicker_common, null);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout
				.findViewById(R.id.timepicker);
		// The picker takes Calendar's zero-based month as is. No listener is set because the
		// values are only read when the dialog is confirmed.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// set leaves the current seconds and milliseconds in place, and the
						// minute-level format drops them.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						target.setText(sdf.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}
}
