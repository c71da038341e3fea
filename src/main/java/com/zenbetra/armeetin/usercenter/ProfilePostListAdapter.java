/*
 * Backs a list of one user's posts from an HDProfilePosts holder: a post list plus user, counter
 * and area maps keyed by ids taken from each post. reset clears the holder and append merges a
 * page into it, storing the paging index and more flag, then notifies the list and calls the
 * activity's refresh. getView builds a coloured title line, pictures, content and tag for each
 * row, and shows like and comment counters only when isMyself is set. A single click listener
 * handles row, like and share taps, and a like updates the local counter and vote at once while
 * building a request.
 */
package com.zenbetra.armeetin.usercenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SimpleRequest;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;
import com.zenbetra.armeetin.http.model.HDProfilePosts;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.ui.view.PostsListPictureView;
import com.zenbetra.armeetin.util.CommonMethod;
import com.zenbetra.armeetin.util.ViewDisplayUtils;

public class ProfilePostListAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Created once and never reassigned; reset and append change its collections in place, so a
	 * reference obtained from getPosts stays current.
	 */
	private HDProfilePosts posts = HDProfilePosts.empty();

	private boolean isMyself = false;

	private ProfileViewActivity context;

	/**
	 * Built once from app_main_color1 and applied to the area part of every row title.
	 */
	private ForegroundColorSpan foreground;

	public ProfilePostListAdapter(ProfileViewActivity context, boolean isMyself) {
		this.isMyself = isMyself;
		this.context = context;
		this.foreground = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.app_main_color1));
	}

	/**
	 * Clearing all four collections first makes a new first page replace the old rows instead of
	 * adding to them; append then overwrites idx and the more flag.
	 */
	public void reset(HDProfilePosts resp) {
		posts.getList().clear();
		posts.getUsers().clear();
		posts.getCounts().clear();
		posts.getAreas().clear();
		append(resp);
	}

	/**
	 * idx and more are always taken from resp, even for an empty page, while null or empty lists
	 * and maps are skipped. A map key already present is overwritten, so if two pages both carry
	 * user U, the second page's MUser is kept.
	 */
	public void append(HDProfilePosts resp) {
		posts.setIdx(resp.getIdx());
		posts.setMore(resp.isMore());
		if (resp.getList() != null && resp.getList().size() > 0) {
			posts.getList().addAll(resp.getList());
		}

		if (resp.getUsers() != null && resp.getUsers().size() > 0) {
			posts.getUsers().putAll(resp.getUsers());
		}

		if (resp.getCounts() != null && resp.getCounts().size() > 0) {
			posts.getCounts().putAll(resp.getCounts());
		}

		if (resp.getAreas() != null && resp.getAreas().size() > 0) {
			posts.getAreas().putAll(resp.getAreas());
		}

		notifyDataSetChanged();
		context.refresh();
	}

	public boolean hasMore() {
		return posts.isMore();
	}

	public int getIdx() {
		return posts.getIdx();
	}

	@Override
	public int getCount() {
		return posts.getList().size();
	}

	@Override
	public HDPost getItem(int position) {
		return posts.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		// Views are inflated and listeners attached only for new rows; recycled views get their
		// holder back from the key_view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_profile_postlist, parent, false);
			h = new ViewHolder();
			h.rootView = convertView;
			h.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			h.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			h.pvMain = (PostsListPictureView) convertView
					.findViewById(R.id.pvMain);
			h.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			h.tvDing = (TextView) convertView.findViewById(R.id.tvDing);
			h.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			h.llOperation = convertView.findViewById(R.id.llOperation);

			h.tvDing.setOnClickListener(this);
			h.tvShare.setOnClickListener(this);

			convertView.setOnClickListener(this);
			convertView.setTag(R.id.key_view, h);
		} else {
			h = (ViewHolder) convertView.getTag(R.id.key_view);
		}

		HDPost model = getItem(position);
		MUser user = posts.getUsers().get(model.getUserID());
		HDPostCounter postCounter = posts.getCounts().get(model.getId());
		HDArea area = posts.getAreas().get(model.getAreaID());

		// Tags are rebound on every call because a recycled view would otherwise still carry the
		// previous row's post and position, which onClick reads.
		h.tvDing.setTag(model);
		h.tvShare.setTag(model);
		convertView.setTag(R.id.key_position, position);

		String areaName = area != null ? area.getName() : "";

		// For an anonymous post in area A the title reads "<createTime> 匿名发布于 A热点", and only "A热点"
		// gets the colour span; a missing area leaves just "热点" coloured.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(model.createTime() + " ");

		if (model.isAnms()) {
			ssb.append("匿名");
		}

		ssb.append("发布于 ");

		SpannableString ss = new SpannableString(areaName + "热点");
		ss.setSpan(foreground, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);

		h.tvTitle.setText(ssb);
		if (!TextUtils.isEmpty(model.getImgURL())) {
			h.pvMain.setVisibility(View.VISIBLE);
			// imgURL holds comma-separated URLs, which are split into an array for the picture
			// view.
			h.pvMain.displayImage(model.getImgURL().split(","));
		} else {
			h.pvMain.setVisibility(View.GONE);
		}
		h.tvContent.setText(model.getContent());
		if (TextUtils.isEmpty(model.tagName())) {
			h.tvTag.setVisibility(View.GONE);
		} else {
			h.tvTag.setVisibility(View.VISIBLE);
			h.tvTag.setText(model.tagName());
		}
		if (isMyself) {
			h.llOperation.setVisibility(View.VISIBLE);
			// Counters come from the counts map keyed by the post id; a count of zero shows the
			// placeholder 赞 or 评论 instead of 0, and any other count goes through
			// bigNumberProcessing.
			if (postCounter.getUp() != 0) {
				h.tvDing.setText(CommonMethod.bigNumberProcessing(postCounter
						.getUp()));
			} else {
				h.tvDing.setText("赞");
			}
			if (postCounter.getReply() != 0) {
				h.tvComment.setText(CommonMethod.bigNumberProcessing(postCounter
						.getReply()));
			} else {
				h.tvComment.setText("评论");
			}
			if (model.hasUpIt()) {
				h.tvDing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_reply_liked, 0, 0, 0);
			} else {
				h.tvDing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_reply_like, 0, 0, 0);
			}
		} else {
			h.llOperation.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		View rootView;
		TextView tvContent;
		TextView tvTag;
		PostsListPictureView pvMain;
		TextView tvComment;
		TextView tvDing;
		TextView tvShare;
		View llOperation;
	}

	public HDProfilePosts getPosts() {
		return posts;
	}

	@Override
	public void onClick(View v) {
		// Rows and the like and share buttons share this listener and are told apart by view id; a
		// row tap acts only on one's own profile, for a logged-in user with edit rights, and reads
		// the row position from the key_position tag.
		switch (v.getId()) {
		case R.id.llItem:
			if (isMyself) {
				if (ViewDisplayUtils.isLogin(context)) {
					// The position was stored as an Integer tag and is read back through its
					// string form.
					int position = Integer.parseInt(v
							.getTag(R.id.key_position).toString());
					HDPost post = getItem(position);
					if (ViewDisplayUtils.hasAuthToEdit(post)) {
						HDPostCounter counter = getPosts().getCounts().get(
								post.getId());
						MUser publisher = getPosts().getUsers().get(
								post.getUserID());
						MeetInActivityNavigation.startPostDetailActivity(
								context, null, post, counter,
								publisher);
					} else {
						CommonMethod
								.showToast(R.string.notinhostworldtips);
					}
				}
			}
			break;
		case R.id.tvDing: {
			HDPost model = (HDPost) v.getTag();
			if (ViewDisplayUtils.isLogin(context)) {
				if (ViewDisplayUtils.hasAuthToEdit(model)) {
					HDPostCounter postCounter = posts.getCounts().get(
							model.getId());
					// The like is toggled locally without waiting for the server: the vote is set
					// to "up" or cleared, and the up count moves by one, for example from 5 to 6,
					// before the list redraws.
					if (model.hasUpIt()) {
						requestLikeOrUnlikePost(model.getId(), false);
						model.setVote("");
						postCounter.setUp(postCounter.getUp() - 1);
						notifyDataSetChanged();
					} else {
						requestLikeOrUnlikePost(model.getId(), true);
						model.setVote("up");
						postCounter.setUp(postCounter.getUp() + 1);
						notifyDataSetChanged();
					}
					context.refresh();
				} else {
					CommonMethod.showToast(R.string.notinhostworldtips);
				}
			}
			break;
		}
		case R.id.tvShare: {
			HDPost model = (HDPost) v.getTag();
			if (ViewDisplayUtils.isLogin(context)) {
				ViewDisplayUtils.showPostShareDialog(context, model);
			}
			break;
		}
		}
	}

	/**
	 * Chooses the up or unlike URL from the flag and builds a POST SimpleRequest whose success
	 * handler is empty, so a server response never changes local state.
	 */
	private void requestLikeOrUnlikePost(String postID, boolean like) {
		String url = like ? UrlManager.getPostUp(postID) : UrlManager
				.getPostUnlike(postID);
		new SimpleRequest<HDData>(HDData.class, Request.Method.POST, url) {
			@Override
			public void onSuccess(HDData resp) {
			}
		};
	}
}
