/*
 * Feeds a list view with one row per school showing its name, reusing recycled rows and redrawing
 * after each new list.
 */
package com.zenbetra.armeetin.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDSchool;

import java.util.List;

/**
 * School names for MySchoolActivity; setList replaces the list (null empties it).
 */
public class SchoolAdapter extends BaseAdapter {

	private Context context;
	private List<HDSchool> listData;

	public SchoolAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<HDSchool> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public HDSchool getItem(int position) {
		// Expects a list to be set; while it is null, getCount returns 0, so the list view asks
		// for no item.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a new list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_school, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvSchoolName);
		tvName.setText(getItem(position).getName());
		return convertView;
	}
}
