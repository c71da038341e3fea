/*
 * Feeds a list view with chat-session rows showing head image, name, gender tag, last time,
 * description and a new-message marker. getView recycles rows through a ViewHolder kept in the
 * view's tag, and getItemViewType splits sessions into two recycle pools. The list passed in is
 * kept by reference, so callers must call notifyDataSetChanged after changing it.
 */
package com.zenbetra.armeetin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter {

	public static final int TYPE_COMMON = 1;
	public static final int TYPE_SPECIAL = 0;
	private List<SessionModel> listData;
	private Context context;

	public SessionAdapter(Context context, List<SessionModel> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getItemViewType assume a non-null list, which
		// holds because the framework only asks for positions below getCount.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public SessionModel getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows keep their ViewHolder in the tag, so findViewById runs once per inflated
		// row rather than on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_session, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.refresh(position);
		return convertView;
	}
	
	/**
	 * Android needs each value from getItemViewType to lie in 0 to count-1; TYPE_SPECIAL 0 and
	 * TYPE_COMMON 1 fill exactly that range.
	 */
	@Override
	public int getViewTypeCount() {
		// 特殊会话和一般会话两种 view type
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		SessionModel sessionModel = listData.get(position);
		// Session ids whose other-party id is the built-in contact's are the special session and
		// get their own view type, so recycled rows never mix the two kinds.
		if (CommonMethod.getOtherIdFromSessionId(sessionModel.getSessionId()).equals(FriendsModel.FLYING_BOY_ID)) {
			// 特殊会话
			return TYPE_SPECIAL;
		}
		return TYPE_COMMON;
	}
	
	private class ViewHolder {
		View view;
		ImageView imgUserHead;
		TextView txtNickName, txtGender, txtDesc, txtTime, txtNew;

		public ViewHolder(View v) {
			view = v;
			imgUserHead = (ImageView) v.findViewById(R.id.imgUserHead);
			txtNickName = (TextView) v.findViewById(R.id.txtNickName);
			txtGender = (TextView) v.findViewById(R.id.txtGender);
			txtTime = (TextView) v.findViewById(R.id.txtTime);
			txtDesc = (TextView) v.findViewById(R.id.txtDesc);
			txtNew = (TextView) v.findViewById(R.id.txtNew);
		}

		public void refresh(int position) {
			SessionModel model = getItem(position);
			// 头像
			CommonMethod.setChatHead(model, null, imgUserHead);
			txtNickName.setText(model.getTitle());
			ViewDisplayUtils.renderGenderTag(txtGender, model.getGender(),
					model.getTagID());
			txtTime.setText(CommonMethod.getFormatTimeStringInChat(new Date(model.getTime()),
					MeetInApplication.getContext()));
			txtDesc.setText(model.getDescribe());
			// Both branches set visibility because a recycled row may still show the marker from
			// the session it held before.
			if (model.isHasNew()) {
				txtNew.setVisibility(View.VISIBLE);
			} else {
				txtNew.setVisibility(View.GONE);
			}
		}
	}
}
