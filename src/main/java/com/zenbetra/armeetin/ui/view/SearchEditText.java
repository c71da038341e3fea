/*
 * init loads the platform clear icon with fixed bounds. showDeleteIcon swaps it into the right
 * compound slot while keeping the other three drawables. onTouchEvent clears the text when a touch
 * ends over the icon, but only while that exact drawable is showing.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field that can show a clear icon at its right end; tapping the icon empties the field.
 */
public class SearchEditText extends EditText {

	private Drawable deleteIcon;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		deleteIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Explicit 24dp bounds are required, because setCompoundDrawables draws with whatever
		// bounds the drawable already has.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		deleteIcon.setBounds(0, 0, size, size);
	}

	public void showDeleteIcon(boolean show) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], show ? deleteIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The identity check means a different right drawable never clears the text. The hit area
		// is the icon-wide strip inside the right padding: width 300, padding 10 and a 72px icon
		// accept x ≥ 218.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteIcon
				&& event.getX() >= getWidth() - getPaddingRight() - deleteIcon.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
