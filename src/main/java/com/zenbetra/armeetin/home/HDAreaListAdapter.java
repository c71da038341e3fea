/*
 * Turns a list of HDArea into rows for a ListView, and reuses inflated rows through a ViewHolder
 * kept in each row's tag. The type fixed at construction decides the first row's tag text and what
 * the description shows. Callers replace the whole list through setListData, which redraws the
 * view.
 */
package com.zenbetra.armeetin.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.ui.view.RoundedImageView;

import java.util.List;

public class HDAreaListAdapter extends BaseAdapter {

	private Context context;
	private List<HDArea> listData;
	/**
	 * One of the HDArea.STATE values; any other value leaves tag, title and description as a
	 * recycled row last set them.
	 */
	private int type;


	
	public List<HDArea> getListData() {
		return listData;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up on
	 * the next redraw.
	 */
	public void setListData(List<HDArea> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	public HDAreaListAdapter(Context context, int type){
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view stays empty until setListData is called.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public HDArea getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row inflates the layout and looks up its children; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_arealist, parent, false);
			holder = new ViewHolder();
			holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HDArea item = getItem(position);
		// the first row carries the section tag
		if (type == HDArea.STATE.ROAMING) {
			if (position == 0) {
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setText(R.string.allcityhot);
			}else{
				holder.tvTag.setVisibility(View.GONE);
			}
			holder.tvTitle.setText(item.getName());
			// Roaming rows show a fixed description string in place of the address.
			holder.tvDesc.setText("这里是可漫游地点，快来看看");
		}else if (type == HDArea.STATE.BASECAMP) {
			if (position == 0) {
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setText(R.string.aroundhot);
			}else{
				holder.tvTag.setVisibility(View.GONE);
			}
			holder.tvTitle.setText(item.getName());
			holder.tvDesc.setText(item.getAddr());
		}else if (type == HDArea.STATE.CURRENT) {
			if (position == 0) {
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setText(R.string.aroundhot);
			}else{
				holder.tvTag.setVisibility(View.GONE);
			}
			holder.tvTitle.setText(item.getName());
			holder.tvDesc.setText(item.getAddr());
		}
		// With an empty or null URL the bitmap is cleared and the icon hidden, so a recycled row
		// does not keep the previous item's image.
		if (!TextUtils.isEmpty(item.getImgURL())) {
			holder.ivIcon.setVisibility(View.VISIBLE);
			RoundedImageView.displayImage(item.getImgURL(), holder.ivIcon);
		} else {
			holder.ivIcon.setImageBitmap(null);
			holder.ivIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on reuse.
	 */
	class ViewHolder{
		TextView tvTag;
		TextView tvTitle;
		TextView tvDesc;
		ImageView ivIcon;
	}
}
