/*
 * Lets the user edit their signature, capped at MAX_LENGTH characters after trimming. The new
 * value is saved into the in-memory profile from MeetInApplication.getMyInfo() and to
 * MeetInSharedPreferences. onCreate fills the field from the stored signature and wires the
 * title-bar buttons. afterTextChanged keeps the counter, its color and the clear button in step
 * with the input on every edit. The save button repeats the length check, closes with
 * RESULT_CANCELED when nothing changed, and closes with RESULT_OK after persisting a new value.
 */
package com.zenbetra.armeetin.usercenter.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;

/**
 * 个性签名编辑器
 */
public class ProfileSignatureEditorActivity extends MeetInBaseActivity implements
		TextWatcher {

	/**
	 * 最大字数
	 */
	public static final int MAX_LENGTH = 30;

	/**
	 * Holds the trimmed input; its length is what is counted against MAX_LENGTH, so leading and
	 * trailing spaces never count.
	 */
	private EditText editView;
	private ImageView imgCleanText;
	private TextView txtIptCharCounts, txtIptAllowCounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_signature_editor);

		editView = (EditText) findViewById(R.id.editView);
		imgCleanText = (ImageView) findViewById(R.id.imgCleanText);
		txtIptCharCounts = (TextView) findViewById(R.id.txtIptCharCounts);
		txtIptAllowCounts = (TextView) findViewById(R.id.txtIptAllowCounts);

		String signature = MeetInApplication.getMyInfo().getmUser()
				.getSignature();
		txtIptAllowCounts.setText(" / " + MAX_LENGTH);
		editView.setText(signature);
		// The stored signature is used both as the starting text and as the hint, so after
		// clearing, the old value still shows greyed out.
		editView.setHint(signature);

		setCustomTitleRightText(getString(R.string.save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is trimmed before it is checked and saved; an empty or all-space
				// result makes the save tap do nothing, with no toast and the screen left open.
				String newContent = editView.getText().toString().trim();
				if (newContent != null && newContent.length() > 0) {
					final String text = getText();
					// The length is checked again here because the watcher only warns; it does not
					// stop typing past the limit.
					if (text.length() > MAX_LENGTH) {
						String toast = ConfigManager.get().get(
								"MSG_PROFILE_SIGNATURE_OVERLIMIT");
						CommonMethod.showToastInCenter(toast);
					} else {
						String signature = MeetInApplication.getMyInfo()
								.getmUser().getSignature();
						// Unchanged text returns RESULT_CANCELED without writing preferences.
						if (StringUtils.isEquals(signature, newContent)) {
							setResult(RESULT_CANCELED);
							finish();
						} else {
							MeetInApplication.getMyInfo().getmUser()
									.setSignature(newContent);
							// The in-memory user is updated first and then the whole info object
							// is written out, so both hold the new value by the time RESULT_OK is
							// set.
							MeetInSharedPreferences
									.setMyInfo(MeetInApplication.getContext(),
											MeetInApplication.getMyInfo());
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			}
		});

		setCustomTitleBackgroundColor(getResources().getColor(
				R.color.top_bar_bg_color));
		setCustomTitleText(getString(R.string.edit_tip2));
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});

		imgCleanText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editView.setText("");
			}
		});
		editView.addTextChangedListener(this);

		// The watcher is registered only after setText above, so the initial text does not trigger
		// it; this direct call sets the counter, its color and the clear button for that starting
		// text.
		afterTextChanged(editView.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(android.text.Editable s) {
		String text = getText();

		// The counter shows the trimmed length, so "  hello  " shows 5.
		txtIptCharCounts.setText("" + text.length());
		if (text.length() > MAX_LENGTH) {
			txtIptCharCounts.setTextColor(getResources().getColor(R.color.red));
			String toast = ConfigManager.get().get(
					"MSG_PROFILE_SIGNATURE_OVERLIMIT");
			// The toast fires on every edit while the text is over the limit, not only when the
			// limit is first crossed.
			CommonMethod.showToastInCenter(toast);
		} else {
			txtIptCharCounts.setTextColor(getResources().getColor(
					R.color.post_text_light_gray));
		}

		// Input made only of spaces trims to "", so the clear button stays hidden for it.
		if (text.length() > 0) {
			imgCleanText.setVisibility(View.VISIBLE);
		} else {
			imgCleanText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the trimmed input, or "" when the EditText gives no Editable, so callers can read
	 * length() without a null check.
	 */
	private String getText() {
		Editable text = editView.getText();
		if (text != null) {
			return text.toString().trim();
		} else {
			return "";
		}
	}

}
