package com.zenbetra.armeetin.login;

import android.os.Bundle;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.ui.MeetInBaseActivityNoTitle;

/**
 * 启动入口页: first install → WelcomeActivity (which comes back here); then the location check
 * (EnableLocationActivity when no provider is on) → HomeActivity.
 */
public class IndexActivity extends MeetInBaseActivityNoTitle {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// A notification tap while the home screen is alive only brings the task forward
		if (HomeActivity.isRunning()) {
			finish();
			return;
		}

		if (MeetInSharedPreferences.isFirstInstall(this)) {
			// Cleared before leaving, so the welcome flow runs once per install even if it is quit
			// early.
			MeetInSharedPreferences.setFirstInstallFalse(this);
			// The first sync after this install asks for the first-in data (TDReqSync4FirstIn)
			MeetInApplication.firstIn = true;
			MeetInActivityNavigation.startWelcomeActivity(this);
			finish();
			return;
		}

		// Runs on its own thread
		ConfigManager.get().getConfigFromServer();

		// Does not wait for the config, which may still be loading when the next screen opens.
		if (EnableLocationActivity.isLocationEnabled(this)) {
			MeetInActivityNavigation.startHomeActivity(this);
		} else {
			MeetInActivityNavigation.startEnableLocationActivity(this);
		}
		// Every branch finishes, so this screen never stays in the back stack.
		finish();
	}
}
