/*
 * Shows a full-width popup at the bottom of the screen with year, month and day wheels, and
 * returns the chosen date through a GetCalendarResult callback. showWheelDatePicker inflates the
 * layout, gives each wheel a numeric adapter and selects the default date. Turning the year or
 * month wheel calls updateDays, which rebuilds the day wheel for that month's length. Wheel
 * indexes count from zero: year index plus MIN_YEAR is the year, the month index equals
 * Calendar.MONTH, and day index plus one is the day of month.
 */
package com.zenbetra.armeetin.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.armeetin.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelDatePicker {
	private static String TAG = WheelDatePicker.class.getSimpleName();

	/**
	 * The year wheel covers MIN_YEAR to MAX_YEAR inclusive, so index 0 is 1970 and index 40 is
	 * 2010.
	 */
	private static int MIN_YEAR = 1970;
	private static int MAX_YEAR = 2010;

	public static void showWheelDatePicker(final Context context, final GetCalendarResult getCalendarResult, Calendar defaultCalendar) {
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.date_picker, null);
		final WheelView month = (WheelView) popupWindowView.findViewById(R.id.month);
		final WheelView year = (WheelView) popupWindowView.findViewById(R.id.year);
		final WheelView day = (WheelView) popupWindowView.findViewById(R.id.day);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(context, year, month, day);
			}
		};

		// year
		year.setViewAdapter(new DateNumericAdapter(context, MIN_YEAR, MAX_YEAR, 1990));
		// Turns a year into a wheel index, e.g. 1990 becomes 20; without a default calendar the
		// wheel starts on 1990.
		int curYear = defaultCalendar != null ? defaultCalendar.get(Calendar.YEAR) - MIN_YEAR : 1990 - MIN_YEAR;
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);

		// month
		month.setViewAdapter(new DateNumericAdapter(context, 1, 12, 6));
		// The adapter shows 1 to 12 while the index runs 0 to 11, the same base as Calendar.MONTH;
		// the fallback index 5 displays 6.
		month.setCurrentItem(defaultCalendar != null ? defaultCalendar.get(Calendar.MONTH) : 5);
		month.addChangingListener(listener);

		// day
		updateDays(context, year, month, day);
		// Must come after updateDays, which installs the day adapter and moves to index 14; this
		// then selects the default day instead, e.g. the 3rd gives index 2.
		day.setCurrentItem(defaultCalendar != null ? defaultCalendar.get(Calendar.DAY_OF_MONTH) - 1 : 14);

		// setup popup Window
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindowView.findViewById(R.id.txtCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the popup without calling the callback.
				mPopupWindow.dismiss();
			}
		});

		popupWindowView.findViewById(R.id.txtConfirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = (MIN_YEAR + year.getCurrentItem()) + " :" + month.getCurrentItem() + " :1" + day.getCurrentItem();
				
				Log.d(TAG, "str:" + str);

				Calendar fullCalendar = Calendar.getInstance();
				// The month index passes through unchanged because both count from 0, and the day
				// index is shifted to a 1-based day; fields not set here, such as time of day,
				// keep the current time from getInstance.
				fullCalendar.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
				
				// The callback is optional; the popup closes either way.
				if (getCalendarResult != null) {
					getCalendarResult.getCalendar(fullCalendar);
				}
				
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Rebuilds the day wheel for the selected year and month and resets it to day 15 (index 14),
	 * so an earlier day choice is lost whenever the year or month changes.
	 */
	private static void updateDays(Context context, WheelView year, WheelView month, WheelView day) {
		Log.d(TAG, "year.getCurrentItem():" + year.getCurrentItem());

		Calendar calendar = Calendar.getInstance();
		Log.d(TAG, "y:" + calendar.get(Calendar.YEAR) + " m:" + calendar.get(Calendar.MONTH) + " d:" + calendar.get(Calendar.DAY_OF_MONTH));

		calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Setting day 1 keeps a current day such as the 31st from rolling the lenient Calendar
		// into the next month before the maximum is read.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// E.g. February 2000 gives 29 and February 1999 gives 28.
		int maxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(context, 1, maxNum, 15));
		day.setCurrentItem(14, true);
	}

	public interface GetCalendarResult {
		void getCalendar(Calendar calendar);
	}

	/**
	 * Numeric adapter with sans-serif text at size 16; currentValue holds the constructor's
	 * current argument and currentItem the last index passed to getItem.
	 */
	private static class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
