/*
 * Checks the launcher's routing. On a first install IndexActivity starts the welcome pages, and
 * the last page's button leads back through IndexActivity to home after a short delay. With the
 * first-install flag cleared, the launcher goes straight to home. A back press during that delay
 * must leave nothing started, and the main looper is advanced 600 ms so the delayed step gets to
 * run.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbetra.armeetin.AppTestBase;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher leads a first install through the welcome pages, and a later start to home. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsWelcomePagesAndTheLastButtonLeadsOn() throws Exception {
		enableNetworkLocation();
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		WelcomeActivity welcome = next(index);

		assertTrue(lastPageButton(welcome).performClick());
		// The button's next step is posted with a delay, so the looper is advanced 600 ms before
		// checking that the welcome screen is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(welcome.isFinishing());

		// The second pass through the launcher is no longer a first install
		Activity again = next(welcome);
		assertEquals(IndexActivity.class, again.getClass());
		assertEquals(HomeActivity.class, next(again).getClass());
	}

	/** Back in the short wait after the last button: the welcome screen goes, and nothing else opens. */
	@Test
	public void backJustAfterTheLastButton() throws Exception {
		enableNetworkLocation();
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
				shadowOf(index).getNextStartedActivity()).setup();
		assertTrue(lastPageButton(welcome.get()).performClick());
		welcome.get().onBackPressed();
		// The screen is torn down before the delay has passed, so the idle below shows whether the
		// delayed step still started anything.
		welcome.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	/** The last welcome page's button, that page shown. */
	private static View lastPageButton(WelcomeActivity welcome) {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		// Jumps to the last page without animation; its index is the adapter count minus one, e.g.
		// 4 pages give index 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View lastPage = null;
		// The pager can hold neighbouring pages as children too, so the last page is taken as the
		// child whose bottom area is visible.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.llBottom).getVisibility() == View.VISIBLE) {
				lastPage = pager.getChildAt(i);
			}
		}
		return lastPage.findViewById(R.id.rlButton);
	}

	@Test
	public void laterStartLandsOnHome() throws Exception {
		enableNetworkLocation();
		// Clearing the first-install flag before the launcher runs skips the welcome pages.
		com.zenbetra.armeetin.MeetInSharedPreferences.setFirstInstallFalse(app());
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(HomeActivity.class, next(index).getClass());
	}
}
