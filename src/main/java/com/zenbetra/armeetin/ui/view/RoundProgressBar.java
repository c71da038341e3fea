/*
 * setProgress stores the value and redraws. onDraw fits the largest square inside the padding and
 * centres it on the spare axis. It paints a full grey ring, then the progress arc over it in the
 * main colour. The value is used as given, without clamping.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenbetra.armeetin.R;

/**
 * A ring whose arc, drawn clockwise from the top, shows the progress (0 to 100).
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke width so the stroke stays inside the square.
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// A 200×100 view with no padding gives size 100, centred at left 50 and top 0.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		oval.set(left + half, top + half, left + size - half, top + size - half);

		paint.setColor(getResources().getColor(R.color.common_light_gray));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.app_main_color1));
		// The sweep starts at -90 (the top). Progress 25 gives 360 × 25 / 100 = 90 degrees, ending
		// at the right side; 360f keeps the division in float.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
