/*
 * Shows a list of FriendsModel in the session row layout. Each row is inflated once and reused,
 * and a ViewHolder kept in the view tag holds its child views. Each bind sets the avatar through
 * CommonMethod.setChatHead, then the nickname, the gender tag from ViewDisplayUtils, and the
 * signature.
 */
package com.zenbetra.armeetin.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

import java.util.List;

/**
 * Contact rows in the session row layout: avatar, nickname with the gender tag, and signature.
 */
public class UserCenterContactListAdapter extends BaseAdapter {

	private Context context;
	private List<FriendsModel> listData;

	public UserCenterContactListAdapter(Context context, List<FriendsModel> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty, so getItem is never called on it.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public FriendsModel getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a contact id, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_session, parent, false);
			holder = new ViewHolder();
			holder.imgUserHead = (ImageView) convertView.findViewById(R.id.imgUserHead);
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txtNickName);
			holder.txtGender = (TextView) convertView.findViewById(R.id.txtGender);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			// The time and new-message views are hidden only when the row is inflated. Every row
			// view here comes from this branch, so recycled rows keep them hidden.
			convertView.findViewById(R.id.txtTime).setVisibility(View.GONE);
			convertView.findViewById(R.id.txtNew).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set at inflation, which avoids repeating the
			// findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsModel model = getItem(position);
		// With a null session, setChatHead uses the contact's head URL, and an empty URL shows the
		// default avatar.
		CommonMethod.setChatHead(null, model.getHeadImgURL(), holder.imgUserHead);
		holder.txtNickName.setText(model.getNickName());
		ViewDisplayUtils.renderGenderTag(holder.txtGender, model.getGender(), model.getTagID());
		holder.txtDesc.setText(model.getSignature());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgUserHead;
		TextView txtNickName, txtGender, txtDesc;
	}
}
