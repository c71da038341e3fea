// Stand-in for the kankan wheel's WheelView (not served by any registry).
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

// Shows the current item; a tap on the upper half moves to the previous item, on the lower half to the next. No
// scrolling animation.
public class WheelView extends LinearLayout {
	private static final int[] SHADOW_COLORS = new int[] { 0xFF111111, 0x00AAAAAA };

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private View itemView;
	private Drawable foreground;
	private boolean drawShadows = true;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItem();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		itemView = null;
		showItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped to the first or last item here, where the library
		// ignores it on a non-cyclic wheel.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItem();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foreground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	private void showItem() {
		removeAllViews();
		if (viewAdapter == null) {
			itemView = null;
			return;
		}
		View view = currentItem < viewAdapter.getItemsCount()
				? viewAdapter.getItem(currentItem, itemView, this)
				: viewAdapter.getEmptyItem(itemView, this);
		itemView = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The library moves to the tapped item, however far away it is; here a tap moves at
			// most one step, so tapping within the current item's half still changes it.
			setCurrentItem(event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1, true);
			performClick();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (foreground != null) {
			// This is stretched over the whole wheel, where the library draws it only over the
			// center item's band.
			foreground.setBounds(0, 0, getWidth(), getHeight());
			foreground.draw(canvas);
		}
		if (drawShadows) {
			int h = getHeight() / 4;
			GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
			top.setBounds(0, 0, getWidth(), h);
			top.draw(canvas);
			GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
			bottom.setBounds(0, getHeight() - h, getWidth(), getHeight());
			bottom.draw(canvas);
		}
	}
}
