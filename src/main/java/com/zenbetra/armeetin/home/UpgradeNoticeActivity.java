/*
 * Shows an upgrade notice that the back key cannot dismiss. Its text comes from the ARG_CONTENT
 * extra, and its OK button opens the ARG_URL extra, when present, through MeetInActivityNavigation
 * and then closes the screen.
 */
package com.zenbetra.armeetin.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;

public class UpgradeNoticeActivity extends Activity {
	
	public static final String ARG_CONTENT = "content";
	public static final String ARG_URL = "url";
	
	private Button okButton;
	
	private String content;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		
		url = getIntent().getStringExtra(ARG_URL);
		content = getIntent().getStringExtra(ARG_CONTENT);
		
		TextView contentView = (TextView) findViewById(R.id.content);
		// With no content extra the layout's own text stays.
		if (content != null) {
			contentView.setText(content);
		}
		
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickOk();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onClickOk() {
		if (url != null) {
			MeetInActivityNavigation.startUrl(this, url);
		}
		finish();
	}
	
}
