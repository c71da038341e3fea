package com.zenbetra.armeetin.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.thirdpartypush.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity of the app's screens: registered with the application while alive, push and analytics on
 * resume/pause, the theme's close animation on finish. MeetInBaseActivity adds the custom title bar.
 */
public class MeetInBaseActivityNoTitle extends FragmentActivity {

	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the application's list holds only
		// activities that have not been destroyed.
		MeetInApplication.addActivity(this);
		// Read the theme's close animations so finish() can apply them explicitly
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowAnimationStyle });
		// 0 means the theme sets no window animation style; both lookups below then resolve to 0,
		// and overridePendingTransition(0, 0) in finish() plays no animation.
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		// Recycled before the variable is reused for the second lookup; a TypedArray must not be
		// used after recycle().
		activityStyle.recycle();

		// The attribute indexes follow the order of this array: 0 is the close-enter animation and
		// 1 is the close-exit animation.
		activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		// Recycled once both animation ids are read into the fields.
		activityStyle.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push and analytics hooks run after super.onResume(), once the activity has resumed.
		PushManager.activityOnResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the calls in onResume, so each resume is followed by a matching pause.
		PushManager.activityOnPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Must run after super.finish() so the theme's close animation, read in onCreate, replaces
		// the default transition.
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetInApplication.removeActivity(this);
	}
}
