/*
 * Shows one tab of the face panel for a single type, read from the ARG_TYPE argument. It builds a
 * ViewPager of face-grid pages, whose fragments live in this fragment's child fragment manager. A
 * CirclePageIndicator is tied to the pager so its dots show the current page.
 */
package com.zenbetra.armeetin.chat.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.armeetin.R;
import com.viewpagerindicator.CirclePageIndicator;

/*
单个表情tab页fragment
 */
public class FaceWidgetFragment extends Fragment {

    /**
     * Must be in the arguments before onCreate runs; a missing Bundle makes onCreate throw.
     */
    public static final String ARG_TYPE = "type";
    private static final String TAG="FaceWidgetFragment";

    private String type;

    private ViewPager faceViewPager;
    private View contentView;
    private FaceViewPagerAdapter  viewPagerAdapter;
    private CirclePageIndicator indicator;
    /**
     * onPageSelected moves the indicator to the chosen page and logs the position.
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentItem(position);
            Log.d(TAG,"onPageScrollStateChanged "+position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        type = getArguments().getString(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        contentView = inflater.inflate(R.layout.face_widget,container,false);
        // With the child fragment manager, the page fragments belong to this fragment and are
        // destroyed and restored along with it.
        viewPagerAdapter = new FaceViewPagerAdapter(getChildFragmentManager(),type);
        faceViewPager = (ViewPager)contentView.findViewById(R.id.faceViewPager);
        //注意使用了fragment,使用(V4)的适配器需要对应的使用(V4)的manager
        faceViewPager.setAdapter(viewPagerAdapter);
        faceViewPager.setOnPageChangeListener(viewPageChangeListener);

        indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        // The adapter is set before this, so the indicator can read the page count from the pager.
        indicator.setViewPager(faceViewPager);
        FaceCommon.getPageCount(type);

        return contentView;
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
    }
}
