/*
 * Provides a ViewPager whose touch paging can be switched off through setEnableTouchScroll. When
 * paging is disabled, both touch handlers return false, so swipes neither intercept touches nor
 * move the pager. The two-argument setAdapter sets the adapter and then jumps to a page without
 * animation.
 */
package me.nereo.multi_image_selector.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MISScrollViewPager extends ViewPager{

    public MISScrollViewPager(Context context) {
        super(context);
    }

    public MISScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts as true, so touch paging works unless it is switched off.
     */
    private boolean mIsEnable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        if (mIsEnable) {
            try {
                return super.onInterceptTouchEvent(motionEvent);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (mIsEnable) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter, int position) {
        super.setAdapter(adapter);
        setCurrentItem(position, false);
    }

    public void setEnableTouchScroll(boolean isEnable) {
        mIsEnable = isEnable;
    }
}
