/*
 * Runs the SMS code step of sign-up. A one-second countdown keeps the resend link disabled, and
 * each resend restarts it with the interval the server returns; submitting posts the typed code
 * for checking. A successful check saves the registration data, then either finishes the login at
 * once or first opens the profile form and finishes when that form returns RESULT_OK. Login ends
 * by restarting the application when saving the data asked for it, and otherwise by posting
 * LoginSuccess and closing with RESULT_OK.
 */
package com.zenbetra.armeetin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.LoginSuccess;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDRegSms;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CipherUtil;
import com.zenbetra.armeetin.util.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Second step of the phone sign-up (after InputPhoneActivity): the SMS code is typed and checked.
 * Extras key_phone and key_internal (seconds before the code can be sent again).
 */
public class CheckCodeActivity extends MeetInBaseActivity implements View.OnClickListener {

	/**
	 * Request code of the profile form; onActivityResult finishes the login only for this code.
	 */
	private static final int REQUEST_CODE_REG_INFO = 201;

	private String phone;
	/**
	 * Seconds left before resending is allowed. countDown shows and decrements it, and it is reset
	 * from the server's interval after each resend.
	 */
	private int time;
	/**
	 * Result of saveRegData, kept because loggedIn may run later from onActivityResult.
	 */
	private boolean needRestart;

	private EditText edtCode;
	private TextView tvResend;

	/**
	 * Each run shows the remaining seconds and posts itself again one second later. Starting at
	 * 60, it shows 60 down to 1, and the run 60 seconds after the first enables the link again.
	 */
	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				tvResend.setEnabled(false);
				tvResend.setText(getString(R.string.check_code_resend_wait, time));
				time--;
				tvResend.postDelayed(this, 1000);
			} else {
				tvResend.setEnabled(true);
				tvResend.setText(R.string.send_message_code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code);
		setCommonTopbar(R.string.message_code);

		phone = getIntent().getStringExtra("key_phone");
		// Falls back to 60 seconds when the caller passed no interval.
		time = getIntent().getIntExtra("key_internal", 60);

		((TextView) findViewById(R.id.tvCheckCodePhone)).setText(getString(R.string.check_code_sent_to, phone));
		edtCode = (EditText) findViewById(R.id.edtCheckCode);
		tvResend = (TextView) findViewById(R.id.tvCheckCodeResend);
		tvResend.setOnClickListener(this);
		findViewById(R.id.btnCheckCodeSubmit).setOnClickListener(this);
		tvResend.post(countDown);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCheckCodeResend:
			sendCode();
			break;
		case R.id.btnCheckCodeSubmit:
			String code = edtCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				CommonMethod.showToast(getString(R.string.finish_input) + getString(R.string.message_code));
			} else {
				checkCode(code);
			}
			break;
		default:
			break;
		}
	}

	/** Same request as InputPhoneActivity.getMessageCode. */
	private void sendCode() {
		// The mac is the MD5 of the phone number followed by a fixed key string, and it is sent
		// along with the number.
		String mac = CipherUtil.string2MD5(phone + "MESSAGE_CODE_KEY_PLACEHOLDER");
		Type type = new TypeToken<HDData<HDRegSms>>() {
		}.getType();
		new SimpleRequest<HDData<HDRegSms>>(type, this, Request.Method.POST, UrlManager.getSendRegSms(),
				getString(R.string.sending_message_code), "mobile", phone, "mac", mac) {
			@Override
			public void onSuccess(HDData<HDRegSms> response) {
				HDRegSms data = response.getData();
				// A missing data block falls back to 60 seconds.
				time = data != null ? data.getInterval() : 60;
				// Drops any pending tick first so only one countdown chain runs; two chains would
				// count down twice a second.
				tvResend.removeCallbacks(countDown);
				tvResend.post(countDown);
			}
		};
	}

	private void checkCode(String code) {
		Type type = new TypeToken<HDData<HDCheckRegSms>>() {
		}.getType();
		new SimpleRequest<HDData<HDCheckRegSms>>(type, this, Request.Method.POST, UrlManager.getCheckIdentifyUrl(),
				getString(R.string.checking_code), "mobile", phone, "code", code, "type", "reg") {
			@Override
			public void onSuccess(HDData<HDCheckRegSms> response) {
				HDCheckRegSms data = response.getData();
				if (data == null) {
					CommonMethod.showToast(R.string.net_error);
					return;
				}
				needRestart = CommonMethod.saveRegData(data, CheckCodeActivity.this);
				// Only a registered user with a complete profile logs in directly.
				if (data.reg && !data.needSupplementUserData()) {
					loggedIn();
				} else {
					// New user or incomplete profile: fill it in first
					MeetInActivityNavigation.startRegisterInfoActivity(CheckCodeActivity.this, REQUEST_CODE_REG_INFO);
				}
			}

			@Override
			public void onError(HDData<HDCheckRegSms> response) {
				// A rejected code is cleared so the next one is typed into an empty field.
				edtCode.setText(null);
			}
		};
	}

	private void loggedIn() {
		if (needRestart) {
			MeetInApplication.restart();
		} else {
			MeetInApplication.getEventBus().post(new LoginSuccess());
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REG_INFO && resultCode == RESULT_OK) {
			loggedIn();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep posting to a view of a destroyed screen.
		tvResend.removeCallbacks(countDown);
		super.onDestroy();
	}
}
