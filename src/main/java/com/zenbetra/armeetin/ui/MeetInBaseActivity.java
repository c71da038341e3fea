/*
 * Adds a custom title bar on top of every content view set on this activity, and gives subclasses
 * setters to fill it in. Each setContentView override installs the layout, inflates custom_title
 * into the android.R.id.content frame as its last child so it draws over the content, and calls
 * resetCustomTitle, which hides every leaf view of the bar. The setters then look up single views
 * by id, keep them in fields and make them visible, so only what a subclass sets is shown. Call
 * setContentView before any setter, since they rely on customTopbarView and on the inflated ids.
 */
package com.zenbetra.armeetin.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

public class MeetInBaseActivity extends MeetInBaseActivityNoTitle {

	private static final String TAG = MeetInBaseActivity.class.getSimpleName();

	private TextView tvTitle;
	private TextView tvTitleLeft;
	private TextView tvTitleRight;
	private TextView tvNickname;
	private TextView tvGender;
	private TextView tvInfo;

	private ImageButton btnTitleLeft;
	private ImageButton btnTitleRight;
	
	private ImageView imgUserHead;
	private ImageView ivHead;
	/**
	 * Root of the inflated title bar. It is null until a setContentView override has run, so each
	 * method that uses it without a null check needs that call first.
	 */
	protected ViewGroup customTopbarView;

	private ViewGroup rootContainer;

	/**
	 * Shows the head image and loads it from a URL through RoundedImageView; the int overload
	 * below sets a drawable resource instead.
	 */
	public void setCustomTitleUserHead(String url) {
		if (imgUserHead == null) imgUserHead = (ImageView) findViewById(R.id.imgUserHead);
		imgUserHead.setVisibility(View.VISIBLE);
		RoundedImageView.displayImage(url, imgUserHead);
	}
	
	public void setCustomTitleUserHead(int drawable) {
		if (imgUserHead == null) imgUserHead = (ImageView) findViewById(R.id.imgUserHead);
		imgUserHead.setVisibility(View.VISIBLE);
		imgUserHead.setImageResource(drawable);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		FrameLayout rootGroup = (FrameLayout) findViewById(android.R.id.content);
		Log.d(TAG, "findViewById:" + rootGroup);
		// Inflating with rootGroup as parent but attachToRoot false gives the bar FrameLayout
		// layout params. addView then appends it after the content, so it is drawn on top and does
		// not push the content down.
		customTopbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_title, rootGroup, false);
		rootGroup.addView(customTopbarView);
		// Every new bar starts with all its leaf views hidden, and the setters reveal pieces one
		// at a time.
		resetCustomTitle();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FrameLayout rootGroup = (FrameLayout) findViewById(android.R.id.content);
		Log.d(TAG, "findViewById:" + rootGroup);
		customTopbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_title, rootGroup, false);
		rootGroup.addView(customTopbarView);
		resetCustomTitle();
	}
	
	/**
	 * Stacks a title bar above the given view in a vertical LinearLayout with a white background,
	 * so the content starts below the bar instead of under it.
	 */
	private void setContentViewInterval(View view) {
		LinearLayout container = new LinearLayout(this);
		container.setBackgroundColor(getResources().getColor(R.color.white));
		rootContainer = container;
		container.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(R.layout.custom_title, container);
		
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(container);
		setCustomTitleBackgroundColor(getResources().getColor(R.color.custom_title_bg));
	}
	
	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		FrameLayout rootGroup = (FrameLayout) findViewById(android.R.id.content);
		Log.d(TAG, "findViewById:" + rootGroup);
		customTopbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_title, rootGroup, false);
		rootGroup.addView(customTopbarView);
		resetCustomTitle();
	}
	
	/**
	 * Restores the bar to a plain shown state: visible, every leaf view hidden, no vertical offset
	 * and unscaled. The pivot is set to half the default action bar height, so a later scaleY on
	 * the bar shrinks it toward its middle.
	 */
	public void resetCustomTitle()
	{
		customTopbarView.setVisibility(View.VISIBLE);
		setChildViewGone(customTopbarView);
		customTopbarView.setY(0);
		customTopbarView.setPivotY(getResources().getDimension(R.dimen.abc_action_bar_default_height_material) / 2);
		customTopbarView.setScaleY(1f);
	}
	
	/**
	 * Recurses into nested ViewGroups and hides only leaves, so the groups keep their visibility
	 * and a setter can show a single leaf without re-showing its parents.
	 */
	private void setChildViewGone(ViewGroup viewGroup)
	{
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View childAt = viewGroup.getChildAt(i);
			if (childAt instanceof ViewGroup) {
				setChildViewGone((ViewGroup)childAt);
			} else {
				childAt.setVisibility(View.GONE);
			}
		}
	}
	
	public void setCustomTitleText(String strTitle) {
		if (tvTitle == null) tvTitle = (TextView) findViewById(R.id.tvCustomTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(strTitle);
	}

	public void setCustomTitleBackground(int backgroundResource) {
		customTopbarView.setBackgroundResource(backgroundResource);
	}
	
	public void setCustomTitleBackgroundColor(int backgroundColor) {
		customTopbarView.setBackgroundColor(backgroundColor);
	}
	
	public void setCustomTitleLeftButton(int imgResource, View.OnClickListener listener) {
		if (btnTitleLeft == null) btnTitleLeft = (ImageButton) findViewById(R.id.btnCustomTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setImageResource(imgResource);
		btnTitleLeft.setOnClickListener(listener);
	}
	
	public void setCustomTitleLeftText(String strText, View.OnClickListener listener) {
		if (tvTitleLeft == null) tvTitleLeft = (TextView) findViewById(R.id.tvCustomTitleLeft);
		tvTitleLeft.setText(strText);
		tvTitleLeft.setVisibility(View.VISIBLE);
		tvTitleLeft.setOnClickListener(listener);
	}
	
	public void setCustomTitleRightButton(int imgResource, View.OnClickListener listener) {
		if (btnTitleRight == null) btnTitleRight = (ImageButton) findViewById(R.id.btnCustomTitleRightFirst);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setImageResource(imgResource);
		btnTitleRight.setOnClickListener(listener);
	}
	
	/**
	 * Finds the same right button as setCustomTitleRightButton but leaves its visibility alone, so
	 * after a reset it stays hidden until that setter runs.
	 */
	public ImageButton getButtonRight() {
		if (btnTitleRight == null) btnTitleRight = (ImageButton) findViewById(R.id.btnCustomTitleRightFirst);
		return btnTitleRight;
	}
	
	public void setCustomTitleRightText(String strText, View.OnClickListener listener) {
		if (tvTitleRight == null) tvTitleRight = (TextView) findViewById(R.id.tvCustomTitleRight);
		tvTitleRight.setText(strText);
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setOnClickListener(listener);
	}
	
	public View getCustomTitle() {
		return customTopbarView;
	}

	/**
	 * Unlike hideTopbar below, this has no null check and needs a content view to have been set.
	 */
	public void setCustomTitleGone() {
		customTopbarView.setVisibility(View.GONE);
	}

	public void showTopbar() {
		if (customTopbarView != null) customTopbarView.setVisibility(View.VISIBLE);
	}

	public void hideTopbar() {
		if (customTopbarView != null) customTopbarView.setVisibility(View.GONE);
	}

	/**
	 * Title from a string resource, the shared background, and a back arrow that finishes this
	 * activity; the overload below lets the caller supply the back action.
	 */
	public void setCommonTopbar(int title) {
		setCustomTitleText(getString(title));
		setCustomTitleBackground(R.color.top_bar_bg_color);
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeetInBaseActivity.this.finish();
			}
		});
	}
	
	public void setCommonTopbar(int title, View.OnClickListener lis) {
		setCustomTitleText(getString(title));
		setCustomTitleBackground(R.color.top_bar_bg_color);
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback, lis);
	}

	/**
	 * Passes null as info, so setUserInfo hides the info line and the user block shows only head,
	 * name and gender tag.
	 */
	public void setUserTopbar(SessionModel model, View.OnClickListener clickUserListener) {
		View userView = findViewById(R.id.rlCustomTitleUserInfo);
		userView.setOnClickListener(clickUserListener);
		userView.setVisibility(View.VISIBLE);
		setUserInfo(model.getHeadImgURL(),model.getTitle(), model.getGender(),model.getTagID(),null);
	}
	
	/**
	 * Makes all four user views visible first, then hides the info line when info is null or
	 * empty. The head is reloaded only for a non-empty URL, so an empty one leaves whatever image
	 * the view already shows.
	 */
	private void setUserInfo(String headUrl, String nickName , int gender, String tagID, String info) {
		if (ivHead == null) ivHead = (ImageView) findViewById(R.id.rvCustomTitleHead);
		if (tvNickname == null) tvNickname = (TextView) findViewById(R.id.tvCustomTitleName);
		if (tvGender == null) tvGender = (TextView) findViewById(R.id.tvCustomTitleGender);
		if (tvInfo == null) tvInfo = (TextView) findViewById(R.id.tvCustomTitleInfo);
		ivHead.setVisibility(View.VISIBLE);
		tvNickname.setVisibility(View.VISIBLE);
		tvGender.setVisibility(View.VISIBLE);
		tvInfo.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(headUrl)) {
			CommonMethod.setChatHead(null, headUrl, ivHead);
		}
		tvNickname.setText(nickName);
		ViewDisplayUtils.renderGenderTag(tvGender, gender ,tagID );
		
		if (TextUtils.isEmpty(info)) {
			tvInfo.setVisibility(View.GONE);
		} else {
			tvInfo.setText(info);
		}
	}
	
	public void setUserTopbarVisibility(int visibility) {
		View userView = findViewById(R.id.rlCustomTitleUserInfo);
		userView.setVisibility(visibility);
	}
	
	/**
	 * Builds the info line from the constellation name and the getSchwork value. Example:
	 * constellation "3" mapped to a non-empty name N with schwork S gives "N S"; with no schwork
	 * it is "N " with a trailing space; with neither it is empty and the line is hidden. A
	 * constellation that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public void updateUserTopbar(FriendsModel model) {
		StringBuilder sb = new StringBuilder();
		if (model.getConstellation() != null) {
			String constellation = CommonMethod.getConstellation(Integer.parseInt(model.getConstellation()));
			if (!TextUtils.isEmpty(constellation)) {
				sb.append(constellation);
				sb.append(" ");
			}
		}
		if (model.getSchwork() != null) {
			sb.append(model.getSchwork());
		}
		setUserInfo(model.getHeadImgURL(), model.getNickName(), model.getGender(),model.getTagID(),sb.toString());
	}
	
	/**
	 * tvNickname is looked up only inside setUserInfo, so setUserTopbar or the FriendsModel
	 * overload must run before this one.
	 */
	public void updateUserTopbar(String name) {
		tvNickname.setText(name);
	}
	
	/**
	 * Makes the bar transparent, gives rlCustomTitle a top margin equal to the status bar height,
	 * and adds the same height to activityRoot's top padding. Example: a 72 px status bar and a
	 * top padding of 10 give a margin of 72 and a padding of 82. When the system height is 0, the
	 * translucentstatus_top_padding dimension is used instead.
	 */
	protected void usingTranslucentStatus(ViewGroup activityRoot) {
		setCustomTitleBackgroundColor(getResources().getColor(R.color.transparent));
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.rlCustomTitle).getLayoutParams();
		int statusBarHeight = getStatusBarHeight();
		if (statusBarHeight == 0) {
			statusBarHeight = (int) getResources().getDimension(R.dimen.translucentstatus_top_padding);
		}
		layoutParams.topMargin = statusBarHeight;
		if (activityRoot != null) {
			int top = activityRoot.getPaddingTop();
			int left = activityRoot.getPaddingLeft();
			int right = activityRoot.getPaddingRight();
			int bottom = activityRoot.getPaddingBottom();
			activityRoot.setPadding(left, top + statusBarHeight, right, bottom);
		}
	}
	
	protected void usingTranslucentStatus() {
		usingTranslucentStatus(null);
	}
	
	/**
	 * Reads the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
	 * such resource exists, and then this returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = this.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = this.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
