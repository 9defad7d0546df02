/*
 * Shows a system date dialog preset to the current date. When the user sets a date, the chosen
 * year, month and day go to the DatePickerListener given at construction.
 */
package com.weldevel.ycb.view;

import java.util.Calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date dialog starting at today; the chosen date goes to the listener with the month counted
 * from 1.
 */
public class CustomDatePickerDialog {
	private Context context;
	private DatePickerListener listener;

	public CustomDatePickerDialog(Context context, DatePickerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void init() {
		// The calendar is read on every init call, so each dialog opens on that moment's date.
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Calendar months start at 0; picking March gives monthOfYear 2, and the listener
				// receives 3.
				listener.onDateChangeListener(year, monthOfYear + 1, dayOfMonth);
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH)).show();
	}
}
