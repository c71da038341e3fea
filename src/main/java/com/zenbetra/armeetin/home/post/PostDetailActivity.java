/*
 * Shows one post in a header above a pull-to-refresh list of its replies, and lets the user like
 * the post and reply to it or to one reply. afterViews reads the post from intent extras and
 * builds the header and a "no reply" footer. It then creates a details request whose result
 * replaces the post, counter, publisher and liker data, and loads the first page of replies
 * through setRefreshing. Likes change the local model first and are reverted in the request's
 * failure callbacks. The keyboard state decides which submit button and overlay show. When the
 * screen finishes after a change, the updated post and counter go out on the event bus.
 */
package com.zenbetra.armeetin.home.post;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInLocationManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.event.CommentDing;
import com.zenbetra.armeetin.event.DeletePost;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;
import com.zenbetra.armeetin.http.model.HDPostDetails;
import com.zenbetra.armeetin.http.model.HDPosts;
import com.zenbetra.armeetin.http.model.HDReply;
import com.zenbetra.armeetin.http.model.HDReplys;
import com.zenbetra.armeetin.http.model.HDSendReply;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.CommonDip;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.ui.post.PostListAdapter;
import com.zenbetra.armeetin.ui.view.KeyboardListenRelativeLayout;
import com.zenbetra.armeetin.ui.view.RoundedImageView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.armeetin.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_post_detail)
public class PostDetailActivity extends MeetInBaseActivity implements
		OnRefreshListener, OnClickListener,
		KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener,CompoundButton.OnCheckedChangeListener  {

	/**
	 * afterViews reads post.getImgURL and post.getId with no null check, so the INTENT_KEY_POST
	 * extra must be present; the other three extras are optional.
	 */
	public static final String INTENT_KEY_POSTS = "INTENT_KEY_POSTS";
	public static final String INTENT_KEY_POST = "INTENT_KEY_POST";
	public static final String INTENT_KEY_POST_COUNTER = "INTENT_KEY_POST_COUNTER";
	public static final String INTENT_KEY_POST_PUBLISHER = "INTENT_KEY_POST_PUBLISHER";

	/**
	 * The wrapper owns pull-to-refresh; actualListView is its inner ListView, which carries the
	 * header, the footer and the reply adapter.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * The adapter accumulates reply pages, and its getReplys().getIdx() value is sent as the
	 * paging index of the next load.
	 */
	private PostDetailReplyListAdapter adapter = null;
    @ViewById(R.id.cb_anonymous)CheckBox cbAnonymous;
	/**
	 * Set when this screen likes, unlikes or replies; finish only posts CommentDing when it is
	 * true.
	 */
	private boolean isModify = false;
	private String TAG = PostDetailActivity.class.getSimpleName();
	@ViewById(R.id.post_detail_keyboardRelativeLayout) KeyboardListenRelativeLayout keyboardListenRelativeLayout;
	@ViewById(R.id.btnSubmit) ImageButton btnSubmit; // 确认回复
	@ViewById(R.id.btnSubmit2) ImageButton btnSubmit2; // 确认回复
	@ViewById(R.id.etReply) EditText etReply;// 回复内容
	@ViewById(R.id.txtLikedCount)TextView tvDing;
	@ViewById(R.id.post_detail_cover)View cover;
	@ViewById(R.id.txtReplys)TextView tvReply;

	/**
	 * These start from the intent extras and are replaced by the details response. postCounter can
	 * be null, so every count update checks it first.
	 */
	HDPost post;
	HDPostCounter postCounter;
	MUser postPublisher;
	/**
	 * likeUsers is an ordered list of liker ids, and users maps ids to profiles; refreshUpList
	 * needs both to draw avatars.
	 */
	private List<String> likeUsers;
	private Map<String, MUser> users;
	private PostDetailHeaderViewHolder headerViewHolder;
	TextView postDetailNoReply;
	@ViewById(R.id.viewFakeBar)View fakeBar;
	/**
	 * When the header's bottom edge reaches scrollHeight or less, the title bar becomes opaque.
	 * The limit is twice the action bar height when the post has images, and one bar height when
	 * it has none.
	 */
	private int actionbarHeight;
	private int scrollHeight;

	/**
	 * Both requests are kept so onDestroy can cancel them, and so onRefresh can drop an earlier
	 * page load before it starts a new one.
	 */
	private SimpleRequest<HDData<HDPostDetails>> httpRequestPostDetails;
	private SimpleRequest<HDData<HDReplys>> httpRequestReplys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is what delivers DeletePost to onEventMainThread; onDestroy undoes it.
		MeetInApplication.getEventBus().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetInApplication.getEventBus().unregister(this);
		// Pending loads are cancelled so that their callbacks do not touch views after the
		// activity is destroyed. A stopped screen keeps them, as nothing would start them again.
		if (httpRequestReplys != null) httpRequestReplys.cancel();
		if (httpRequestPostDetails != null) httpRequestPostDetails.cancel();
	}

	@AfterViews
	public void afterViews() {
		// Clearing the listener stops taps on the title text from doing anything on this screen.
		getCustomTitle().setOnClickListener(null);
		setCustomTitleBackgroundColor(getResources().getColor(R.color.top_bar_bg_color));
		setCustomTitleLeftButton(R.drawable.icon_topbar_navback,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		setCustomTitleRightButton(R.drawable.icon_topbar_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewDisplayUtils.showPostShareDialog(PostDetailActivity.this, post);
			}
		});
		fakeBar.setVisibility(View.GONE);
		fakeBar.setOnClickListener(this);
		tvDing.setOnClickListener(this);
		cover.setOnClickListener(this);
		cbAnonymous.setOnCheckedChangeListener(this);

		keyboardListenRelativeLayout.setOnKeyboardStateChangedListener(this);

		// The optional HDPosts list gives liker ids and profiles right away, before the details
		// response arrives.
		HDPosts posts = getIntent().getParcelableExtra(INTENT_KEY_POSTS);
		post = getIntent().getParcelableExtra(INTENT_KEY_POST);
		postCounter = getIntent().getParcelableExtra(INTENT_KEY_POST_COUNTER);
		postPublisher = getIntent().getParcelableExtra(INTENT_KEY_POST_PUBLISHER);
		if (posts != null) {
			likeUsers = posts.getLikeUsers(post);
			users = posts.getUsers();
		}

		// The list view must be assigned before the header holder is built, because the holder's
		// refresh may change this view's layout margins.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling up at the end of the list triggers onRefresh, which appends the next page.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView = mPullRefreshListView.getRefreshableView();
		adapter = new PostDetailReplyListAdapter(this);

		// The holder's constructor calls refresh, which reads post, postCounter and tvDing, so the
		// extras must already be read here.
		headerViewHolder = new PostDetailHeaderViewHolder();
		actualListView.addHeaderView(headerViewHolder.view);

		// The footer padding is given in dp and converted with the screen density. At density 2
		// that is 10 px on the sides and 40 px on top.
		postDetailNoReply = new TextView(this);
		float scale = getResources().getDisplayMetrics().density;
		int padLeftRight = (int) (5 * scale);
		int padTop = (int) (20 * scale);
		postDetailNoReply.setPadding(padLeftRight, padTop, padLeftRight, 0);
		postDetailNoReply.setText(R.string.post_no_reply);
		postDetailNoReply.setGravity(Gravity.CENTER_HORIZONTAL);
		postDetailNoReply.setVisibility(View.GONE);
		actualListView.addFooterView(postDetailNoReply);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header row; subtracting it and checking against getCount
				// also filters out the footer row.
				position -= actualListView.getHeaderViewsCount();
				if (position >= 0 && position < adapter.getCount()) {
					HDReply reply = adapter.getItem(position);
					// status 2: reply was deleted
					if (reply.getStatus() == 2) {
						CommonMethod.showToast(R.string.reply_is_deleted);
						return;
					}
					showReply(reply);
				}
			}
		});

		actionbarHeight = (int) getResources().
				getDimension(R.dimen.abc_action_bar_default_height_material);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only the first visible child matters. A child with its own id that is not the
				// header means the header has scrolled away, so the title is made opaque. Children
				// with id -1 fall through to the header check.
				View view = absListView.getChildAt(0);
				if (view != null) {
					if (view.getId() != -1
							&& view.getId() != R.id.llHeader
							&& fakeBar.getVisibility() != View.VISIBLE) {
						setCustomTitleBackground(R.color.top_bar_bg_color);
						return;
					}
					if (view.getId() == R.id.llHeader) {
						// scroll offset
						int offset = headerViewHolder.view.getHeight() - actionbarHeight;
						int off = view.getBottom() - actionbarHeight;
						if (view.getBottom() <= scrollHeight) {
							setCustomTitleBackground(R.color.top_bar_bg_color);
						} else if (StringUtils.isNotBlank(post.getImgURL())) {
							if (off < 0) off = 0;
							int alpha = ((offset - off) * 255 / offset);
							// The fixed RGB value gets the computed alpha shifted into the top
							// byte of the ARGB colour.
							int newAlpha = 0x1e0000 + 0x00dd00 + 0x0000dc + (alpha << 24);
							setCustomTitleBackgroundColor(newAlpha);
						} else {
							setCustomTitleBackground(R.color.top_bar_bg_color);
						}
					}
				}
			}
		});

		// Returning true uses up every long press, including those on the header and footer. Only
		// replies from other users open the reply dialog.
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				position -= actualListView.getHeaderViewsCount();
				if (position >= 0 && position < adapter.getCount()) {
					final HDReply reply = adapter.getItem(position);
					if (!reply.isOwner()) {
						// The profile comes from the adapter's accumulated users map, so it is
						// null if that page carried no entry for this id.
						final MUser replyUser = adapter.getReplys().getUsers().get(reply.getUserID());
						ViewDisplayUtils.showReplyDialog(PostDetailActivity.this,
								reply, replyUser);
					}
				}
				return true;
			}
		});
		actualListView.setAdapter(adapter);

		tvReply.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnSubmit2.setOnClickListener(this);
		etReply.addTextChangedListener(editReplyContentWatcher);

		// The hint text comes from the remote config key and is not a bundled string.
		etReply.setHint(ConfigManager.get().get("MSG_PUBLISH_PLACEHOLDER"));

		scrollHeight = StringUtils.isNotBlank(post.getImgURL()) ?
				(int) (getResources().
						getDimension(R.dimen.abc_action_bar_default_height_material) * 2)
				: (int) getResources().
				getDimension(R.dimen.abc_action_bar_default_height_material);
		// The request object is kept so that onDestroy can cancel it. Its onSuccess replaces every
		// post field and then redraws the header.
		httpRequestPostDetails = new SimpleRequest<HDData<HDPostDetails>>(
				new TypeToken<HDData<HDPostDetails>>() {}.getType(), Request.Method.GET, UrlManager.getPostDetails(post.getId())) {

			@Override
			public void onSuccess(HDData<HDPostDetails> resp) {
				post = resp.getData().getPost();
				postCounter = resp.getData().getCount();
				postPublisher = resp.getData().getUser();
				users = resp.getData().getUsers();
				likeUsers = resp.getData().getLikeUsers();
				resetLikeUsers();
				headerViewHolder.refresh();
			}
		};
		// This starts the first reply page alongside the details request.
		setRefreshing();
	}

	// update likeUsers and user for like action
	private void resetLikeUsers() {
		if (likeUsers == null)  {
			likeUsers = new ArrayList<String>();
		}
		MUser me = MeetInApplication.getMyInfo().getmUser();
		if (post.hasUpIt()) {
			if (!likeUsers.contains(me.getId())) {
				likeUsers.add(0, me.getId());
				if (users == null) {
					users = new HashMap<String, MUser>();
				}
				users.put(me.getId(), me);
			}
		} else {
			likeUsers.remove(me.getId());
		}

	}

	/**
	 * Hides the footer while loading, shows the refresh indicator, and calls onRefresh directly to
	 * load the page after the adapter's current index.
	 */
	private void setRefreshing() {
		postDetailNoReply.setVisibility(View.GONE);
		mPullRefreshListView.setRefreshing();
		onRefresh(mPullRefreshListView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Handles both activity views and header views. The header's txtReplys and txtLikedCount share
	 * ids with the activity's tvReply and tvDing, so both copies reach the same cases.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The cover is shown only while the keyboard is up, so tapping the list area closes
			// the keyboard.
			case R.id.post_detail_cover :
				if (keyboardListenRelativeLayout.getCurrentState() != KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE) {
					ViewDisplayUtils.hideKeyboard(this);
				}
				break;
			case R.id.btnSubmit : // 确认回复
				btnSubmitReply();
				break;
			case R.id.btnSubmit2 : // 确认回复
				btnSubmitReply();
				break;
			case R.id.ib_up:
			case R.id.txtLikedCount : // 赞Ta
				onImgBtnLike();
				break;
			case R.id.txtReplys : // 评论
				if (keyboardListenRelativeLayout.getCurrentState() != KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
					ViewDisplayUtils.toggleKeyboard(this);
				}
				break;
			default :
				break;
		}
	}


	/**
	 * replyFloor is the grey prefix that marks which reply is targeted, and reply is that target.
	 * Both are set together in showReply and cleared together in the watcher, in
	 * onKeyboardStateChanged and in btnSubmitReply.
	 */
	private SpannableStringBuilder replyFloor = null;
	private HDReply reply;

	/**
	 * Targets one reply and opens the keyboard if needed. It puts the prefix followed by
	 * lastReplyContent into the field, so text typed earlier survives a change of target. Example:
	 * floor 3 with "hi" already typed gives the prefix plus "hi", with the cursor at the end.
	 */
	private void showReply(HDReply r) {
		reply = r;
		if (keyboardListenRelativeLayout.getCurrentState() != KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
			ViewDisplayUtils.toggleKeyboard(this);
		}
		// This copy is stored only so the prefix can be compared and stripped later. The field
		// gets its own builder with the same span, sized by the same length.
		replyFloor = new SpannableStringBuilder();
		replyFloor.append("回复" + r.getFloor() + "楼：");
		replyFloor.setSpan(new ForegroundColorSpan(Color.GRAY), 0, replyFloor.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder replyText = new SpannableStringBuilder();
		replyText.append("回复" + r.getFloor() + "楼：");
		replyText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, replyFloor.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		replyText.append(lastReplyContent);
		etReply.setText(replyText);
		etReply.setSelection(replyText.length());
		etReply.requestFocus();
	}

	/**
	 * Runs only after the server accepts a reply. It bumps the local reply count, redraws the
	 * count labels, marks the screen modified and loads the page after the current index.
	 */
	public void onPostReplyFragmentPostback(boolean hasPublished, HDReply r, MUser user) {
		if (hasPublished) {
			CommonMethod.showToast(R.string.reply_publish_success);
			if (postCounter != null) postCounter.setReply(postCounter.getReply() + 1);
			headerViewHolder.refreshReplyCount();

			isModify = true;
			setRefreshing();
		}
	}

	/**
	 * Applies the like or unlike at once and redraws the header before the request answers. The
	 * error and exception callbacks restore the vote and count in the model only, without
	 * redrawing.
	 */
	private void onImgBtnLike() {
		if (!post.hasUpIt()) { // ding post
			post.setVote("up");
			if (postCounter != null) postCounter.setUp(postCounter.getUp() + 1);
			headerViewHolder.refreshLikedCount();
			isModify = true;

			new SimpleRequest<HDData>(new TypeToken<HDData>() {}.getType(),
					Request.Method.POST, UrlManager.getPostUp(post.getId())) {
				@Override public void onSuccess(HDData resp) {}
				@Override public void onError(HDData resp) { cancelUp(); }
				@Override public void onException(VolleyError error) {
					cancelUp();
				}
				private void cancelUp() {
					post.setVote("down");
					if (postCounter != null) {
						postCounter.setUp(postCounter.getUp() - 1);
					}
				}
			};

		} else {// cancel ding
			post.setVote("");
			if (postCounter != null) postCounter.setUp(postCounter.getUp() - 1);
			headerViewHolder.refreshLikedCount();
			isModify = true;

			new SimpleRequest<HDData>(new TypeToken<HDData>() {}.getType(),
					Request.Method.POST, UrlManager.getPostUnlike(post.getId())) {
				@Override public void onSuccess(HDData resp) {}
				@Override public void onError(HDData resp) { cancelDown(); }
				@Override public void onException(VolleyError error) {
					cancelDown();
				}

				private void cancelDown() {
					post.setVote("up");
					if (postCounter != null) {
						postCounter.setUp(postCounter.getUp() + 1);
					}
				}
			};
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Cancelling first keeps only one page load pending, so overlapping pulls do not append
		// the same page twice.
		if (httpRequestReplys != null) httpRequestReplys.cancel();
		postDetailNoReply.setVisibility(View.GONE);

		httpRequestReplys = new SimpleRequest<HDData<HDReplys>>(
				new TypeToken<HDData<HDReplys>>() {}.getType(),
				Request.Method.GET, UrlManager.getReplyList(post.getId()),
				"idx", String.valueOf(adapter.getReplys().getIdx())) {
			@Override public void onSuccess(HDData<HDReplys> resp) {
				// Appending before notifyDataSetChanged, then refreshing the footer, keeps the "no
				// reply" text hidden once any reply exists.
				adapter.append(resp.getData());
				refreshNoReplyText();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			// Failures only stop the indicator, so the user can pull again and retry from the same
			// index.
			@Override public void onError(HDData<HDReplys> resp) {
				mPullRefreshListView.onRefreshComplete();
			}
			@Override public void onException(VolleyError error) {
				super.onException(error);
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onKeyboardStateChanged(int state) {
		// The footer is re-evaluated first because it stays hidden while the keyboard shows.
		refreshNoReplyText();
		switch (state) {
			case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW :
				// While typing, the cover catches list taps, and the second submit button and the
				// anonymous checkbox take the place of the first button.
				cover.setVisibility(View.VISIBLE);
				cbAnonymous.setVisibility(View.VISIBLE);
				btnSubmit2.setVisibility(View.VISIBLE);
				btnSubmit.setVisibility(View.GONE);
				etReply.setFocusable(true);
				etReply.setFocusableInTouchMode(true);
				etReply.requestFocus();
				break;
			case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE :
				cover.setVisibility(View.GONE);
				cbAnonymous.setVisibility(View.GONE);
				btnSubmit2.setVisibility(View.GONE);
				btnSubmit.setVisibility(View.VISIBLE);
				// If the field holds only the prefix, with nothing typed after it, the reply
				// target is dropped and the field cleared. Closing the keyboard then turns the
				// reply back into a plain comment on the post.
				if (reply != null && TextUtils.equals(etReply.getText().toString(),replyFloor.toString())){
					replyFloor = null;
					reply = null;
					etReply.setText(null);
				}
				break;
		}

	}

	/**
	 * Unchecking while the keyboard is not showing also hides the checkbox and the second submit
	 * button. This keeps the bottom bar in its closed layout when btnSubmitReply resets the box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked){
			if (keyboardListenRelativeLayout.getCurrentState() != KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
				cbAnonymous.setVisibility(View.GONE);
				btnSubmit2.setVisibility(View.GONE);
				btnSubmit.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The footer shows only when there are no replies and the keyboard is down; a null adapter
	 * counts as empty.
	 */
	private void refreshNoReplyText() {
		boolean keyboardShowing =
				keyboardListenRelativeLayout.getCurrentState()
						== KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW;
		if ((adapter != null && adapter.getCount() != 0) || keyboardShowing) {
			postDetailNoReply.setVisibility(View.GONE);
		} else {
			postDetailNoReply.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed");
		showTopbar();
	}

	/**
	 * The CommentDing event is posted after super.finish, including a finish caused by DeletePost,
	 * whenever a like or reply changed the post here.
	 */
	@Override
	public void finish() {
		super.finish();
		if (isModify) {
			MeetInApplication.getEventBus().post(new CommentDing(post, postCounter));
		}
	}

	/**
	 * The trimmed field text with the prefix removed. showReply reuses it, and its emptiness
	 * decides the colour of both submit buttons.
	 */
	private String lastReplyContent = "";// 最后一次的内容
	private TextWatcher editReplyContentWatcher = new TextWatcher() {
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// If an edit breaks the prefix, the target is dropped and the field is reset to the text
		// that follows it. Example: the prefix plus "ok" with one prefix character deleted becomes
		// "ok". That setText runs this method again, this time with reply null.
		@Override
		public void afterTextChanged(Editable s) {
			if (reply != null && replyFloor != null) {
				if (!s.toString().startsWith(replyFloor.toString())) {
					replyFloor = null;
					reply = null;
					etReply.setText(lastReplyContent);
				}
			}
			lastReplyContent = etReply.getText().toString().trim();
			// reply and replyFloor are always set and cleared together, so replyFloor is not null
			// here when reply is not null.
			if (reply != null && lastReplyContent.startsWith(replyFloor.toString())) {
				lastReplyContent = lastReplyContent.substring(replyFloor.length());
			}

			// An empty body gives both submit buttons the grey background, and any text gives them
			// the main colour.
			ViewDisplayUtils.renderBackgroundResource(btnSubmit,
					lastReplyContent.length() == 0,
					R.drawable.app_dark_gray_round, R.drawable.app_main_color_round);
			ViewDisplayUtils.renderBackgroundResource(btnSubmit2,
					lastReplyContent.length() == 0,
					R.drawable.app_dark_gray_round, R.drawable.app_main_color_round);
		}
	};

	/**
	 * The method name follows the event bus's main-thread delivery, so finish runs on the UI
	 * thread when this post is deleted elsewhere.
	 */
	public void onEventMainThread(DeletePost event) {
		if (event.getPostId().equals(post.getId())) {
			finish();
		}
	}

	/**
	 * Strips the prefix and ignores an empty body. It captures the anonymous flag and the target
	 * before clearing them and the field, then sends the body with the last known location.
	 * replyID is empty when the reply is to the post itself.
	 */
	private void btnSubmitReply() {
		String content = etReply.getText().toString().trim();
		if (reply != null && content.startsWith(replyFloor.toString())) {
			content = content.substring(replyFloor.length());
		}
		if (content.length() == 0) return;
		final boolean isAnonymous = cbAnonymous.isChecked();
		cbAnonymous.setChecked(false);

		final HDReply selectReply = reply;
		replyFloor = null;
		reply = null;
		etReply.setText(null);
		new SimpleRequest<HDData<HDSendReply>>(
			new TypeToken<HDData<HDSendReply>>() {}.getType(),
			this,
			Request.Method.POST, UrlManager.getReplySend(), "正在发送,请稍候...",
			"lat", String.valueOf(MeetInLocationManager.getLastLocation(this).getLatitude()),
			"lng", String.valueOf(MeetInLocationManager.getLastLocation(this).getLongitude()),
			"content", content,
			"postID", post.getId(),
			"replyID", selectReply == null ? "" : selectReply.getId(),
			"anms", String.valueOf(isAnonymous)) {
			// On success the keyboard is closed and the shared postback path bumps the counter and
			// reloads replies.
			@Override public void onSuccess(HDData<HDSendReply> resp) {
				if (keyboardListenRelativeLayout.getCurrentState() != KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE) {
					ViewDisplayUtils.hideKeyboard(PostDetailActivity.this);
				}
				HDSendReply result = resp.getData();
				onPostReplyFragmentPostback(true, result.getReply(), result.getUser());
			}
		};
	}

	// List Header
	private class PostDetailHeaderViewHolder implements OnClickListener {

		GalleryPagerAdapter galleryPagerAdapter;
		private View view;
		FrameLayout picViewFrame;
		ViewPager picViewPager;
		PageIndicator picViewIndicator;
		ImageView imgUserHead;
		TextView txtNickName;
		TextView txtGender;
		TextView txtFloor;
		TextView txtTime;
		TextView txtContent;
		TextView txtTag;
		TextView txtReplys;
		TextView txtLikedCount;
		ViewGroup upListLayout;
		private View upCommentDividingLine;
		/**
		 * There are ten avatar slots, matched at runtime to the ids up_header_0 to up_header_9.
		 */
		private RoundedImageView[] upRoundedImageViews = new RoundedImageView[10];
		private int maxUpHeader;
		ImageButton ibUp;
		ImageButton ibRight;

		/**
		 * The constructor ends with refresh, so the activity's post and list view must already be
		 * set when it is created.
		 */
		public PostDetailHeaderViewHolder() {
			view = getLayoutInflater().inflate(R.layout.activity_post_detail_list_header, null);
			picViewFrame = (FrameLayout) view.findViewById(R.id.picViewFrame);
			picViewPager = (ViewPager) view.findViewById(R.id.picViewPager);
			picViewIndicator = (PageIndicator) view.findViewById(R.id.picViewIndicator);
			imgUserHead = (ImageView) view.findViewById(R.id.imgUserHead);
			txtNickName = (TextView) view.findViewById(R.id.txtNickName);
			txtGender = (TextView) view.findViewById(R.id.txtGender);
			txtFloor = (TextView) view.findViewById(R.id.txtFloor);
			txtTime = (TextView) view.findViewById(R.id.txtTime);
			txtContent = (TextView) view.findViewById(R.id.txtContent);
			txtTag = (TextView) view.findViewById(R.id.txtTag);
			txtReplys = (TextView) view.findViewById(R.id.txtReplys);
			txtLikedCount = (TextView) view.findViewById(R.id.txtLikedCount);
			upCommentDividingLine = view.findViewById(R.id.up_comment_dividing_line);
			upListLayout = (ViewGroup) view.findViewById(R.id.up_list_layout);
			ibUp = (ImageButton) view.findViewById(R.id.ib_up);
			ibRight = (ImageButton) view.findViewById(R.id.ib_right);

			view.findViewById(R.id.layoutPostInfo).setOnClickListener(this);
			upListLayout.setOnClickListener(this);
			txtReplys.setOnClickListener(PostDetailActivity.this);
			txtLikedCount.setOnClickListener(PostDetailActivity.this);
			ibUp.setOnClickListener(PostDetailActivity.this);

			initUpAndComment();
			refresh();
		}

		private void initUpAndComment() {
			CommonDip dip = new CommonDip(getResources());
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) PostDetailActivity.this.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// The number of avatars that fit in the row is screen width minus 70 dp, over 30 dp
			// each. On 360 dp that is (360-70)/30 = 9. Only 10 avatar views exist; refreshUpList
			// stops at the array's end.
			maxUpHeader = (int) ((screenWidth - dip.$70) / dip.$30);
			// Each slot is looked up by its resource name. Slots at or past maxUpHeader are hidden
			// here, and refreshUpList never touches them again.
			for (int i = 0; i < 10; i++) {
				String name = "up_header_" + i;
				int id = getResources().getIdentifier(name, "id", getPackageName());
				upRoundedImageViews[i] = (RoundedImageView) view.findViewById(id);
				// hide the avatar more than max
				if((i + 1) > maxUpHeader) {
					upRoundedImageViews[i].setVisibility(View.GONE);
				}
			}
		}

		/**
		 * With images, the header shows a pager and indicator and the title starts transparent for
		 * the scroll fade; a single image hides the indicator. Without images, the title is opaque
		 * and the list gets a top margin of one bar height so it starts below the title.
		 */
		public void refresh() {
			if (StringUtils.isNotBlank(post.getImgURL())) {
				picViewFrame.setVisibility(View.VISIBLE);
				galleryPagerAdapter = new GalleryPagerAdapter(post.getImgURL());
				picViewPager.setAdapter(galleryPagerAdapter);
				CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.picViewIndicator);
				indicator.setViewPager(picViewPager);
				setCustomTitleBackground(R.color.transparent);
				if(galleryPagerAdapter.getCount() == 1){
					indicator.setVisibility(View.GONE);
				}
			} else {
				picViewFrame.setVisibility(View.GONE);
				setCustomTitleBackground(R.color.top_bar_bg_color);
				RelativeLayout.LayoutParams layouts = (RelativeLayout.LayoutParams) mPullRefreshListView.getLayoutParams();
				layouts.setMargins(0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0 , 0);
			}
			// Publisher fields are only written when a publisher is known, so without one they
			// keep their layout defaults.
			if (postPublisher != null) {
				RoundedImageView.displayImage(ViewDisplayUtils.getHeadUrl4Small(postPublisher.getHeadImgURL()),imgUserHead);
				txtNickName.setText(postPublisher.getNickName());
				ViewDisplayUtils.renderGenderTag(txtGender, postPublisher);
			}
			txtContent.setText(post.getContent());
			ViewDisplayUtils.renderTextOrHide(txtTag, post.tagName());
			SpannableStringBuilder ss = PostListAdapter.getTimeStringBuilder(post);
			ViewDisplayUtils.renderTextOrHide(txtTime, ss.toString().trim());

			refreshLikedCount();
			refreshReplyCount();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layoutPostInfo :
					// A publisher's profile opens for non-anonymous posts, and always when the
					// current user is the publisher. Example: an anonymous post by someone else
					// shows the no-interaction toast.
					if (postPublisher!= null && !post.isAnms() && !postPublisher.getId().equals(MeetInApplication.getuId())) {
						MeetInActivityNavigation.startProfileActivity(PostDetailActivity.this, postPublisher);
					} else if (postPublisher!= null && postPublisher.getId().equals(MeetInApplication.getuId())) {
						MeetInActivityNavigation.startProfileActivity(PostDetailActivity.this, postPublisher);
					} else {
						CommonMethod.showToast(R.string.anony_no_interaction);
					}
					break;
				case R.id.up_list_layout :
					MeetInActivityNavigation.startUpUserListActivity(PostDetailActivity.this, post.getId());
					break;
			}
		}

		/**
		 * Updates the header count, the bottom bar count and the like button together; a zero
		 * count shows the label instead of 0. It then re-syncs likeUsers and redraws the avatars,
		 * and does nothing while the counter is null.
		 */
		public void refreshLikedCount() {
			if (postCounter != null) {
				int number = postCounter.getUp();
				ViewDisplayUtils.renderImageViewResource(txtLikedCount,
						post.hasUpIt(),
						R.drawable.icon_reply_liked,
						R.drawable.icon_reply_like);
				txtLikedCount.setText(number == 0 ? "赞" : CommonMethod.bigNumberProcessing(number));
				if (tvDing != null) {
					ViewDisplayUtils.renderImageViewResource(tvDing,
							post.hasUpIt(),
							R.drawable.icon_reply_liked,
							R.drawable.icon_reply_like);
					tvDing.setText(number == 0 ? "赞" : CommonMethod.bigNumberProcessing(number));
				}

				if(post.hasUpIt()) {
					ibUp.setImageResource(R.drawable.icon_reply_liked);
				} else {
					ibUp.setImageResource(R.drawable.icon_reply_like);
				}
				resetLikeUsers();
				refreshUpList();
			}
		}

		private void refreshUpList() {
			if (users == null) {
				Log.e(TAG, "no users");
				upCommentDividingLine.setVisibility(View.GONE);
				upListLayout.setVisibility(View.GONE);
			} else {
				if (likeUsers == null || likeUsers.isEmpty()) {
					upCommentDividingLine.setVisibility(View.GONE);
					upListLayout.setVisibility(View.GONE);
					return;
				} else {
					upCommentDividingLine.setVisibility(View.VISIBLE);
					upListLayout.setVisibility(View.VISIBLE);
				}
				// The loop is bounded by both maxUpHeader and the ten slots. Example: max 9 with 3
				// likers shows slots 0 to 2 and hides slots 3 to 8.
				for (int i = 0; i < maxUpHeader && i < upRoundedImageViews.length; i ++) {
					final RoundedImageView upHeader = upRoundedImageViews[i];
					if (i < likeUsers.size()) {
						upHeader.setVisibility(View.VISIBLE);
						String userId = likeUsers.get(i);
						final MUser user = users.get(userId);
						if (user == null) {
							Log.e(TAG, "no user id " + userId);
							// A liker missing from users gets no avatar; the later ones are still drawn.
							upHeader.setVisibility(View.GONE);
							continue;
						}
						upHeader.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MeetInActivityNavigation.startProfileActivity(PostDetailActivity.this, user);
							}
						});
						RoundedImageView.displayImage(ViewDisplayUtils.getHeadUrl4Small(user.getHeadImgURL()),upHeader);
					} else {
						upHeader.setVisibility(View.GONE);
					}
				}

			}
		}

		public void refreshReplyCount() {
			if (postCounter != null) {
				// A zero count leaves only the label and a trailing space; larger counts are
				// formatted by bigNumberProcessing.
				txtReplys.setText("评论 " + (postCounter.getReply() == 0 ? "" : CommonMethod.bigNumberProcessing(postCounter.getReply())));
				tvReply.setText("评论 " + (postCounter.getReply() == 0 ? "" : CommonMethod.bigNumberProcessing(postCounter.getReply())));
			}
		}

		/**
		 * Shows one page per image URL. Each page's ImageView is both added to the container and
		 * returned as its key, so isViewFromObject compares by identity.
		 */
		public class GalleryPagerAdapter extends PagerAdapter implements OnClickListener {

			String[] imgUrls;
			List<String> listData;

			public GalleryPagerAdapter(String imgs){
				// String.split drops trailing empty entries, so "a,b," gives two pages, just as
				// "a,b" does.
				this.imgUrls = imgs.split(",");
				this.listData = new ArrayList<String>();
				for(int i=0;i < imgUrls.length;i++){
					listData.add(imgUrls[i]);
				}
			}

			public List<String> getImagePath() {
				return listData;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(PostDetailActivity.this);
				RoundedImageView.displayImage(ViewDisplayUtils.getPostPictureUrl4Detail(imgUrls[position]),imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//判断不同比例的图片显示效果
				imageView.setOnClickListener(this);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public int getCount() {
				return imgUrls.length;
			}

			@Override
			public void onClick(View v) {
				// Opens the image browser with the full URL list, starting at the page the pager
				// currently shows.
				MeetInActivityNavigation.startImageBrowser(PostDetailActivity.this, 0, getImagePath(), picViewPager.getCurrentItem(), false);
			}
		}
	}

}
