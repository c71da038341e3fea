/*
 * Splits one face type into pages for a ViewPager. The page count is computed once from FaceCommon
 * when the adapter is built. Each page is a FaceGridViewFragment holding an inclusive range of
 * face indices. The fragment makes one FaceItem per index and shows them through
 * FaceGridViewAdapter. On a tap it posts the FaceItem, or a FaceDelete for type a's extra cell, on
 * the application event bus.
 */
package com.zenbetra.armeetin.chat.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;

import java.util.ArrayList;
import java.util.List;

public class FaceViewPagerAdapter extends FragmentPagerAdapter {

	private String type;
	private int count = 0;	

	/**
	 * 适配器的 构造函数
	 * @param fm fragment 管理器
	 * @param type  当前表情的类型
	 */
	public FaceViewPagerAdapter(FragmentManager fm, String type) {

		super(fm);
		this.type = type;
		// Fixed when the adapter is built; getCount returns this stored value.
		count = FaceCommon.getPageCount(type);
	}
	
	/**
	 * 关键的重载函数，这里添加Fragment
	 */
    @Override
    public  Fragment getItem(int index) {

        int firstIndex = 0;
        int lastIndex = 0;

        int indexInPage = FaceCommon.getNumInPage(type);
        //获取对应的 Fragment 中gridview中的表情开始下标和结束下标
        //这样不一定严谨，最后一页的元素会较少
        firstIndex = index * indexInPage;
        // Ranges start at 0 and are inclusive: type a page 1 covers 20..39.
        lastIndex = firstIndex + indexInPage - 1;
        //通过是否是最后一页来计算结束下标
        if(index==getCount()-1){

            // Clamps the last page to the final face: type a page 5 would end at 119 but ends at
            // 109, and type b page 3 ends at 29 instead of 31.
            lastIndex = FaceCommon.getFaceCount(type)-1;
        }

        return FaceGridViewFragment.newInstance(type, firstIndex, lastIndex);
    }

    @Override
    public int getCount() {

        return count;
    }

    public static class FaceGridViewFragment extends Fragment implements AdapterView.OnItemClickListener {

        public static FaceGridViewFragment newInstance(String type, int begin, int end) {

            FaceGridViewFragment fragment = new FaceGridViewFragment(type, begin, end);
            Bundle args = new Bundle();
            args.putString("type", type);
            args.putInt("begin", begin);
            args.putInt("end", end);
            fragment.setArguments(args);

            return fragment;
        }

        public FaceGridViewFragment() {
        }

        /**
         * The fields are also kept in the arguments (newInstance), from which onCreate reads them,
         * so a fragment recreated through the empty constructor gets its type and range back.
         */
        public FaceGridViewFragment(String type, int begin, int end) {
            this.type = type;
            this.begin = begin;
            this.end = end;
        }

        private String type;
        private int begin;
        private int end;
        private GridView gridView;
        FaceGridViewAdapter adapter;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments replace whatever the constructor set; a fragment with no arguments
            // Bundle throws a NullPointerException here.
            type = getArguments().getString("type");
            begin = getArguments().getInt("begin");
            end = getArguments().getInt("end");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View contentView = inflater.inflate(R.layout.face_item, container, false);

            gridView = (GridView) contentView.findViewById(R.id.faceGridView);
            gridView.setNumColumns(FaceCommon.getFaceColumnCount(type));

            adapter = new FaceGridViewAdapter(getActivity(), 0, type);

            List<FaceItem> faceItems = new ArrayList<FaceItem>();
            // The loop is inclusive, so a full type-a page holds 20 items, and the grid adapter
            // then adds its delete cell as the 21st.
            for (int index = begin; index <= end; ++index) {
                FaceItem item = new FaceItem();
                item.setIndex(index);
                item.setType(type);
                faceItems.add(item);
            }
            adapter.addAll(faceItems);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

            return contentView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For type a the last position is the delete cell. For any other type it is a real
            // face, so the else branch posts that item too.
            if (position < adapter.getCount() - 1) { // 选中表情
                MeetInApplication.getEventBus().post(adapter.getItem(position));
            } else { // delete
                if (FaceCommon.TYPE_A.equals(type)) { // only a type provide delete button
                    MeetInApplication.getEventBus().post(new FaceDelete());
                } else {
                    MeetInApplication.getEventBus().post(adapter.getItem(position));
                }
            }
        }
    }
}
