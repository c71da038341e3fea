/*
 * Supplies the pages of the picture browser: each page is a new full-size ImageView showing one
 * picture, keyed by the view itself and removed again when the pager drops it.
 */
package me.nereo.multi_image_selector.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.nereo.multi_image_selector.bean.MISImageBean;

/**
 * Pages of MISImageBrowserActivity. With more than one picture the pages repeat (page % size), so
 * the activity can start in the middle (position + size * 1000) and scroll both ways.
 */
public class MISImageBrowserAdapter extends PagerAdapter {

    private static final int LOOPS = 2000;

    private Activity activity;
    private List<MISImageBean> list;

    public MISImageBrowserAdapter(Activity activity, List<MISImageBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        int size = list == null ? 0 : list.size();
        // More than one picture gives size times 2000 pages, e.g. 3 pictures give 6000 and page
        // 3001 shows picture 3001 % 3 = 2; one picture gives a single page and none gives zero.
        return size > 1 ? size * LOOPS : size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage("file://" + list.get(position % list.size()).path, iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
