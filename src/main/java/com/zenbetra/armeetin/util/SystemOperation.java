/*
 * Hides or toggles the soft keyboard through the input method service.
 */
package com.zenbetra.armeetin.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class SystemOperation {

	public static void hideSoftInput(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token must belong to a window that currently has focus.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard when it is hidden and hides it when it is shown, except when it was
		// opened with SHOW_FORCED.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
