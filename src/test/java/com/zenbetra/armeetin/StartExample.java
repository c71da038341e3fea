package com.zenbetra.armeetin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.armeetin.login.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start, not a test: the stand-in server runs in-process, the launcher is started through the manifest's
 * MAIN/LAUNCHER intent as Android would, and each screen the app goes to is printed.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Turned on before the launch, so the network fix simulated at the end reaches a provider
		// that the home screen can listen to.
		enableNetworkLocation();
		// The launcher is resolved from the manifest's MAIN/LAUNCHER entry; with no such entry the
		// intent is null and the next line throws.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		print(screen);
		// Each pass follows one started activity; the walk ends at the first screen that starts
		// none.
		while (true) {
			if (screen instanceof WelcomeActivity) {
				// A person pages to the end and taps the last page's button
				ViewGroup pager = (ViewGroup) screen.findViewById(R.id.pager);
				// Only the pager's created pages are its children; a tap goes to each of them
				// whose bottom bar is showing, which is the last page.
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).findViewById(R.id.llBottom).getVisibility() == View.VISIBLE) {
						pager.getChildAt(i).findViewById(R.id.rlButton).performClick();
					}
				}
				// Lets the tap's posted work run, so any activity it starts is recorded before the
				// check below.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			// Peeking leaves the started intent in place, so next(screen) can still take it.
			if (shadowOf(screen).peekNextStartedActivity() == null) {
				break;
			}
			screen = next(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			print(screen);
		}
		// The device's first location fix: home finds the current area and asks to confirm it
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Each round advances the main looper 50 ms and sleeps 20 ms real time, so replies from
		// background threads get posted and handled; 100 rounds are about 5 s of looper time.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		print(screen);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (done, moves on)" : ""));
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println(text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  [").append(((TextView) view).getText()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
