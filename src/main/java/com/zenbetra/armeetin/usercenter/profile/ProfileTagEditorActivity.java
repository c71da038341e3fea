/*
 * Shows the tag choices from ConfigManager: the female list when the user's gender is 0 and the
 * male list otherwise, with a checkmark on the user's current tag ID. Tapping a row writes that
 * tag's ID straight into the in-memory user and closes with RESULT_OK. The result carries the
 * ARG_CHANGED boolean, which tells whether the ID differs from the one read in onCreate. Back
 * closes with RESULT_CANCELED, and this activity does not write the choice to shared preferences.
 */
package com.zenbetra.armeetin.usercenter.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDUserTAG;
import com.zenbetra.armeetin.model.IDTagModel;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.StringUtils;

import java.util.List;

/**
 * 标签编辑器
 */
public class ProfileTagEditorActivity extends MeetInBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Extra key for a boolean result that is true only when the picked tag ID differs from the ID
	 * held when the screen opened.
	 */
	public static final String ARG_CHANGED = "ARG_CHANGED";
	
	private ListView listView;
	
	HDUserTAG tags;
	Adapter adapter;
	
	/**
	 * The tag ID at opening, kept so onItemClick can tell a real change from picking the same tag
	 * again.
	 */
	String preTagID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_tag_editor);
		
		// 初始化titlebar
		setCustomTitleText(getString(R.string.info_tag));
		setCustomTitleBackground(R.color.top_bar_bg_color);
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		tags = ConfigManager.get().getUserTags();
		preTagID = MeetInApplication.getMyInfo().getmUser().getTagID();
		
		listView = (ListView) findViewById(R.id.listView);
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IDTagModel tag = adapter.getItem(position);
		
		// The user object is changed before the result is sent, so even with ARG_CHANGED false the
		// same ID has been set again.
		MeetInApplication.getMyInfo().getmUser().setTagID(tag.getId());
		
		// Refreshes the checkmarks, which read the user's tag ID, just before finish.
		adapter.notifyDataSetChanged();
		
		Intent intent = new Intent();
		intent.putExtra(ProfileTagEditorActivity.ARG_CHANGED, !StringUtils.isEquals(preTagID, MeetInApplication.getMyInfo().getmUser().getTagID()));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public class Adapter extends BaseAdapter {

		private List<IDTagModel> list;

		public Adapter() {
			// 性别为0时使用女性标签
			if (MeetInApplication.getMyInfo().getmUser().getGender() == 0) {
				// The list may be null; getCount then reports 0, so getItem and refresh are never
				// asked for a row.
				list = tags.getFemale();
			} else {
				list = tags.getMale();
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public IDTagModel getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are recycled: a new view gets its holder stored as its tag, a reused view gets
			// that holder back, and refresh rebinds it either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProfileTagEditorActivity.this)
						.inflate(R.layout.layout_list_item_tag, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.refresh(position);

			return convertView;
		}

		private class ViewHolder {

			public ViewHolder(View view) {
				this.view = view;
				text = (TextView) view.findViewById(R.id.tvTitle);
				checkmark = (ImageView) view.findViewById(R.id.ivCheck);
			}

			View view;
			TextView text;
			ImageView checkmark;

			public void refresh(int position) {
				IDTagModel tag = list.get(position);
				
				text.setText(tag.getTag());
				
				// Compared against the live user tag ID, not preTagID, so the mark follows the
				// latest pick.
				if (StringUtils.isEquals(tag.getId(), MeetInApplication.getMyInfo().getmUser().getTagID())) {
					checkmark.setVisibility(View.VISIBLE);
				} else {
					checkmark.setVisibility(View.GONE);
				}
			}

		}
	};

	
}
