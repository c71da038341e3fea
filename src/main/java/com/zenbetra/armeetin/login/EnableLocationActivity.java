package com.zenbetra.armeetin.login;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;

/**
 * Asks the user to turn location on; once a provider is on, goes on to the home screen.
 */
public class EnableLocationActivity extends MeetInBaseActivity {

	/** True when the network or the GPS provider is enabled. */
	public static boolean isLocationEnabled(Context context) {
		// A missing service counts as location off.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		// Either provider is enough on its own.
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_location);
		setCommonTopbar(R.string.enable_location_title);
		findViewById(R.id.btnEnableLocation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is read here; onResume does the check.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also true when coming back from the settings screen with location turned on
		if (isLocationEnabled(this)) {
			MeetInActivityNavigation.startHomeActivity(this);
			// Finished so back from the home screen does not return here.
			finish();
		}
	}
}
