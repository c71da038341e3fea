/*
 * Builds system dialogs that use R.style.NewDialogTheme on Honeycomb (API level 11) and above, and
 * the default theme below it. Each factory checks Build.VERSION.SDK_INT and uses the constructor
 * that takes a theme ID only on versions that have it. Callers get a dialog or builder that is not
 * yet shown, to configure themselves.
 */
package com.zenbetra.armeetin.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

import com.zenbetra.armeetin.R;

/**
 * 处理Alertdialog兼容性问题
 * 
 */
public class ReworldAlertDialog {

	/**
	 * The lint suppression covers the themed constructor, which the SDK check keeps off older
	 * devices.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog getAlertDialog(Context mContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Returns an empty created dialog; the caller sets the title, message and buttons
			// before show().
			return new AlertDialog.Builder(mContext, R.style.NewDialogTheme)
					.create();
		} else {
			return new AlertDialog.Builder(mContext).create();
		}
	}

	@SuppressLint("NewApi")
	public static AlertDialog.Builder getAlertDialogBuilder(Context mContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Returns the builder instead, for callers that configure it before create().
			return new AlertDialog.Builder(mContext, R.style.NewDialogTheme);
		} else {
			return new AlertDialog.Builder(mContext);
		}
	}

	public static ProgressDialog getProgressDialog(Context mContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new ProgressDialog(mContext, R.style.NewDialogTheme);
		} else {
			return new ProgressDialog(mContext);
		}
	}

	public static DatePickerDialog getDatePickerDialog(Context context,
                                                       DatePickerDialog.OnDateSetListener onDateSetListener, int year, int monthOfYear,
                                                       int dayOfMonth) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Year, month and day pass through unchanged; monthOfYear follows the platform's
			// zero-based months.
			return new DatePickerDialog(context, R.style.NewDialogTheme,
					onDateSetListener, year, monthOfYear, dayOfMonth);
		} else {
			return new DatePickerDialog(context, onDateSetListener, year,
					monthOfYear, dayOfMonth);
		}
	}

	public static TimePickerDialog getTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener onTimeSetListener, int hourOfDay, int minute,
			boolean is24HourView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On both branches, is24HourView chooses between a 24-hour clock and AM/PM display.
			return new TimePickerDialog(context, R.style.NewDialogTheme,
					onTimeSetListener, hourOfDay, minute, is24HourView);
		} else {
			return new TimePickerDialog(context, onTimeSetListener, hourOfDay,
					minute, is24HourView);
		}
	}
}
