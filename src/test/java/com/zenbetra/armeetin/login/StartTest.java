package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

/** Job 1: the launcher leads a first install through the welcome pages, and a later start to home. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsWelcomePagesAndTheLastButtonLeadsOn() throws Exception {
		enableNetworkLocation();
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		WelcomeActivity welcome = next(index);

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View lastPage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.llBottom).getVisibility() == View.VISIBLE) {
				lastPage = pager.getChildAt(i);
			}
		}
		assertTrue(lastPage.findViewById(R.id.rlButton).performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(welcome.isFinishing());

		// The second pass through the launcher is no longer a first install
		Activity again = next(welcome);
		assertEquals(IndexActivity.class, again.getClass());
		assertEquals(HomeActivity.class, next(again).getClass());
	}

	@Test
	public void laterStartLandsOnHome() throws Exception {
		enableNetworkLocation();
		com.zenbetra.armeetin.MeetInSharedPreferences.setFirstInstallFalse(app());
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(HomeActivity.class, next(index).getClass());
	}
}
