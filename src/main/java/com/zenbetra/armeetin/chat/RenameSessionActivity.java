/*
 * Screen where the user types a new name for one chat session, saves it to the database and
 * broadcasts the change. The text watcher only swaps the send button's icon, so the button's click
 * handler repeats the empty check before saving and closing the screen.
 */
package com.zenbetra.armeetin.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.event.RenameSession;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;

public class RenameSessionActivity extends MeetInBaseActivity {
	public static final String KEY_SESSIONID = "key_sessionid";
	private EditText editText;
	private String sessionID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must put the session id under KEY_SESSIONID; without that extra this field is
		// null.
		sessionID = getIntent().getStringExtra(KEY_SESSIONID);
		setContentView(R.layout.activity_rename_session);
		setCommonTopbar(R.string.modifySessionName);
		editText = (EditText) findViewById(R.id.edtName);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the icon changes; the button stays clickable, so an empty name is still
				// caught in onClick.
				if (s.length() > 0) {
					getButtonRight().setImageResource(R.drawable.publish_send_enable);
				} else {
					getButtonRight().setImageResource(R.drawable.publish_send_disable);
				}
			}
		});
		setCustomTitleRightButton(R.drawable.publish_send_disable, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editText.getText().length() > 0) {
					renameSessionName(editText.getText().toString());
				} else {
					CommonMethod.showToast("请输入");
				}
			}
		});
	}
	private void renameSessionName(String name) {
		// A positive count of updated rows means success; only then is the RenameSession event
		// posted for listeners showing the title, and the screen closed, while failure leaves it
		// open for another try.
		int result = DataBaseManager.updateSession(sessionID, name,
				null, 0, null, 0);
		if (result > 0) {
			CommonMethod.showToast("设置备注成功");
			MeetInApplication.getEventBus().post(new RenameSession(sessionID, name));
			RenameSessionActivity.this.finish();
		} else {
			CommonMethod.showToast("设置备注失败");
		}
	}
}
