package com.zenbetra.armeetin.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.thirdpartypush.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base activity for full-screen pages without the custom title bar: the same bookkeeping as
 * MeetInBaseActivity (registered with the application while alive, push and analytics on
 * resume/pause, the theme's close animation on finish).
 */
public class MeetInBaseActivityNoTitle extends FragmentActivity {

	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MeetInApplication.addActivity(this);
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();
		activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushManager.activityOnResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushManager.activityOnPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetInApplication.removeActivity(this);
	}
}
