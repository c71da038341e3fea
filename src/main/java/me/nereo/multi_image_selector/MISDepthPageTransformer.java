package me.nereo.multi_image_selector;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth transform: the page leaving to the left slides normally, the page coming from the right
 * grows from 75% and fades in from behind.
 */
public class MISDepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Fully off screen: hidden.
        if (position < -1 || position > 1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            view.setAlpha(1 - position);
            // Cancel the pager's own slide so the page stays in place while it shrinks
            view.setTranslationX(pageWidth * -position);
            // position 0.5 gives 0.875; position 1 gives 0.75.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
