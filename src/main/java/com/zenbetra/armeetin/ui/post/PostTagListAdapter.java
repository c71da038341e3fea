/*
 * Adapter over a list the caller owns and may change before calling notifyDataSetChanged. Each
 * row's look comes from its IDTagModel's isSelected flag. lastIndexSelected is only stored and
 * handed back for the caller's bookkeeping; getView never reads it.
 */
package com.zenbetra.armeetin.ui.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.model.IDTagModel;

import java.util.List;

/**
 * Post tags in a horizontal strip; a selected tag is drawn filled with the app colour. The caller
 * keeps the single selection through lastIndexSelected (-1 = none).
 */
public class PostTagListAdapter extends BaseAdapter {

	private Context context;
	private List<IDTagModel> listData;
	/**
	 * Changing this value alone repaints nothing: the item flags must change for a tag to look
	 * selected.
	 */
	private int lastIndexSelected = -1;

	public PostTagListAdapter(Context context, List<IDTagModel> listData) {
		this.context = context;
		this.listData = listData;
	}

	public int getLastIndexSelected() {
		return lastIndexSelected;
	}

	public void setLastIndexSelected(int lastIndexSelected) {
		this.lastIndexSelected = lastIndexSelected;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public IDTagModel getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_post_tag, parent, false);
		}
		TextView tvTag = (TextView) convertView.findViewById(R.id.tvPostTag);
		IDTagModel item = getItem(position);
		tvTag.setText(item.getTag());
		// Both branches set the background and the text colour, so a recycled row never keeps the
		// previous tag's look.
		if (item.isSelected()) {
			tvTag.setBackgroundResource(R.color.app_main_color1);
			tvTag.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tvTag.setBackgroundResource(R.color.common_light_gray);
			tvTag.setTextColor(context.getResources().getColor(R.color.app_second_title1));
		}
		return convertView;
	}
}
