/*
 * setViewPager builds one equal-width tab per adapter page. It then takes over the pager's page
 * listener and passes every event on to the delegate afterwards. onPageScrolled records
 * currentPosition and currentPositionOffset, which onDraw uses to place and slide the underline.
 * The strip also scrolls so the current tab is centred. Text colours are refreshed from the
 * pager's current item when a page is selected. The pager needs its adapter before setViewPager is
 * called, and tabs are not rebuilt when the adapter changes unless setViewPager is called again.
 */
package com.zenbetra.armeetin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.armeetin.R;

/**
 * Row of tabs, one per pager page titled by the adapter's getPageTitle, with a line under the
 * current page. Tapping a tab shows its page and reports the tap to the OnItemClick listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnItemClick {
		void onItem(int position);
	}

	/**
	 * Child i is the tab of page i; onDraw, updateTabStyles and the scroll code all index into it
	 * that way.
	 */
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private ViewPager pager;
	/**
	 * Stands in for the pager's own listener, which setViewPager replaces.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private OnItemClick onItemClick;
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition's page to the next one.
	 */
	private float currentPositionOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets a few weighted tabs stretch across the whole strip width.
		setFillViewport(true);
		// Needed for onDraw to run, since the underline is painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Two dp, truncated to whole pixels: density 1.5 gives 3px, and density 3 gives 6px.
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(getResources().getColor(R.color.app_main_color1));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Any listener set directly on the pager is dropped here; other code should register
		// through this strip's setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Reads the adapter immediately, so calling before the pager has an adapter fails here.
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tab.setPadding(pad, 0, pad, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
				if (onItemClick != null) {
					onItemClick.onItem(position);
				}
			}
		});
		// Width 0 with weight 1 splits the strip evenly; for example, three tabs on a 1080px strip
		// get 360px each.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	private void updateTabStyles() {
		// Follows the pager's selected item rather than currentPosition, which lags during a
		// scroll.
		int selected = pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(getResources().getColor(
					i == selected ? R.color.app_main_color1 : R.color.app_second_title1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before tabs exist, or if the recorded page is past the last tab.
		if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// while scrolling, slide the line toward the next tab
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the edges: left 0, next left 200, offset 0.25 gives left 50.
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		int bottom = getHeight();
		canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Centres the tab: a 200px tab at left 600 in a 400px strip scrolls to 500.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the scroll settles, the line snaps to the final page with no partial
				// offset.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
