package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells whether the soft keyboard is shown from its own height: shorter than the
 * tallest height seen at this width means the keyboard takes the rest of the window.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener listener;
	private int currentState = KEYBOARD_STATE_INIT;
	private int maxHeight;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentState() {
		return currentState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || w != oldw) {
			// first size, or rotated: start over from this height
			maxHeight = h;
			// The listener hears INIT on the first size or on a width change, never SHOW or HIDE.
			setState(KEYBOARD_STATE_INIT);
			return;
		}
		// A taller height raises maxHeight, so the tallest height seen at this width counts as
		// keyboard hidden.
		maxHeight = Math.max(maxHeight, h);
		// Example: with maxHeight 1800, h 1000 at the same width gives SHOW; h 1800 again gives
		// HIDE.
		setState(h < maxHeight ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}

	private void setState(int state) {
		// Sizes that keep the same state do not call the listener again.
		if (state == currentState) {
			return;
		}
		currentState = state;
		if (listener != null) {
			listener.onKeyboardStateChanged(state);
		}
	}
}
