package com.zenbetra.armeetin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.zenbetra.armeetin.http.model.HDCheckRegSms;
import com.zenbetra.armeetin.util.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import standin.server.Users;

/** Runs the app in Robolectric against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.startOnce();
	}

	/**
	 * The app keeps its event bus and request queue for the process, and Robolectric drops the main looper's queue
	 * after each test: an event or answer an earlier test left on its way would hold them. Each test gets new ones
	 * (with the app's message centre on the bus).
	 */
	@Before
	public void freshBusAndQueue() throws Exception {
		Field f = MeetInApplication.class.getDeclaredField("eventBus");
		f.setAccessible(true);
		// A null target, since the field is static. With it cleared, the next getEventBus call
		// gives a new bus, and the message centre is registered on that.
		f.set(null, null);
		f = MeetInApplication.class.getDeclaredField("messageCenter");
		f.setAccessible(true);
		MeetInApplication.getEventBus().register(f.get(null));
		f = MeetInApplication.class.getDeclaredField("requestQueue");
		f.setAccessible(true);
		// There is no queue before the first request. A live queue is stopped so its threads
		// deliver nothing into the next test.
		if (f.get(null) != null) {
			((RequestQueue) f.get(null)).stop();
			f.set(null, null);
		}
	}

	/** The app keeps its screens in a static list; a test's screens must not outlive it. */
	@After
	public void forgetActivities() {
		MeetInApplication.getActivities().clear();
	}

	/**
	 * A user with a complete profile, signed in on the server and in the app as a successful phone login
	 * leaves it (CommonMethod.saveRegData over the server's answer).
	 */
	protected Users.User login(String nickName) {
		Users.User u = server.users.create();
		// Derived from the id, so each user's number is distinct.
		u.mobile = "138" + u.id;
		u.nickName = nickName;
		u.gender = 1;
		// Loopback on the server's HTTP port, so the app's image load reaches the test server.
		u.headImgURL = "http://127.0.0.1:" + server.httpPort() + "/head.jpg";
		// The server's JSON answer is parsed into the same type the app parses it into.
		HDCheckRegSms answer = new Gson().fromJson(server.users.signIn(u, false), HDCheckRegSms.class);
		// An activity that is only built serves as the Context that saveRegData needs.
		CommonMethod.saveRegData(answer, Robolectric.buildActivity(Activity.class).get());
		return u;
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void enableNetworkLocation() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Idles the main looper until the condition holds (Volley and background work run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check, so callbacks posted from worker threads run before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep lets the real background threads progress between idles.
			Thread.sleep(20);
		}
	}

	/** The next screen the activity started, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A screen started from a non-activity context is recorded on the application instead.
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, like a real launch.
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}
}
