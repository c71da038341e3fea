// Stand-in for the third-party push SDK the app wrapped here (no registry serves it): it makes
// a registration id once, keeps it in SharedPreferences and hands it out as the device token;
// no push messages are received.
package com.zenbetra.armeetin.thirdpartypush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS = "meetin.push";
	private static final String KEY_ID = "registrationId";

	/** Registers the device: makes its registration id if there is none yet. */
	public static void init(Context context) {
		// The returned id is not used here; the call only makes sure an id is stored.
		getRegistrationID(context);
	}

	/** The SDK's per-screen hook; the stand-in has no screen statistics to keep. */
	public static void activityOnResume(Activity activity) {
	}

	/** The SDK's per-screen hook; the stand-in has no screen statistics to keep. */
	public static void activityOnPause(Activity activity) {
	}

	/**
	 * Synchronized so that two first calls cannot each make and store a different id.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		if (id == null) {
			// A random UUID with its dashes removed, which leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit() writes synchronously, so the id is stored before it is returned.
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
