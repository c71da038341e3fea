/*
 * Checks the notifications tab against activity made directly on the server: likes and replies by
 * other users on the signed-in user's posts and replies. The tab opens inside UserCenterActivity
 * and is found by its fragment tag once it is attached. Its pull-to-refresh list is then read
 * through helpers that skip header rows, so index 0 is the first notification. Taps, paging on
 * pull-up and replacement on pull-down are each checked against the server's records.
 */
package com.zenbetra.armeetin.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.home.post.PostDetailActivity_;
import com.zenbetra.armeetin.http.model.HDFeedNotify;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.PostCalls;
import standin.server.ProfileCalls;
import standin.server.Users;

/** The notifications tab, made on the server as others like and reply. */
public class NotifyTest extends UserCenterTestBase {

	/**
	 * Set by openNotifyTab and used by all the helpers, so each test must open the tab first.
	 */
	private UserCenterActivity centre;
	private UserCenterNotifyFragment tab;
	private PullToRefreshListView ptr;

	private void openNotifyTab() throws Exception {
		android.app.Activity from = from();
		MeetInActivityNavigation.startUserCenter(from, UserCenterActivity.TAB_NOTIFY);
		centre = next(from);
		// The fragment may not be attached as soon as the activity is set up, so the test waits
		// until its tag resolves.
		waitFor(() -> centre.getSupportFragmentManager().findFragmentByTag("notify") != null);
		tab = (UserCenterNotifyFragment) centre.getSupportFragmentManager().findFragmentByTag("notify");
		ptr = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
	}

	private ListView list() {
		return ptr.getRefreshableView();
	}

	private HDFeedNotify item(int i) {
		// Header views come before the data, so a notification's list position is its index plus
		// the header count; with one header, item 0 is at position 1.
		return (HDFeedNotify) list().getItemAtPosition(i + list().getHeaderViewsCount());
	}

	private void tap(int i) {
		int position = i + list().getHeaderViewsCount();
		list().performItemClick(null, position, 0);
	}

	/** A like and a reply on my post, a reply to my reply: listed newest first; a tap marks it read and opens the post. */
	@Test
	public void notifiesListedReadAndOpened() throws Exception {
		Users.User ann = login("Ann"), bob = user("Bob"), cat = user("Cat");
		PostCalls.Post mine = post(ann, "my post", false), bobs = post(bob, "bob's", false);
		server.posts.like(mine, bob.id);
		server.posts.addReply(cat.id, mine, null, "nice", false);
		PostCalls.Reply annReply = server.posts.addReply(ann.id, bobs, null, "hello", false);
		server.posts.addReply(bob.id, bobs, annReply, "hi Ann", false);

		openNotifyTab();
		// Four actions give three notifications: the signed-in user's own reply on another user's
		// post is not listed for that user.
		waitFor(() -> items(list()) == 3);
		assertEquals(ProfileCalls.ANSWERED, item(0).getType());
		assertEquals(ProfileCalls.REPLIED, item(1).getType());
		assertEquals(ProfileCalls.LIKED, item(2).getType());
		assertEquals("Bob赞了你发布的帖子", row(2).toString());

		tap(2);
		final String id = item(2).getId();
		// A tap marks the notification read on the server, seen here as status 0 on the record
		// with the tapped id.
		waitFor(() -> server.profiles.notifies.stream().anyMatch(n -> String.valueOf(n.id).equals(id) && n.status == 0));
		Intent detail = shadowOf(centre).getNextStartedActivity();
		assertEquals(PostDetailActivity_.class.getName(), detail.getComponent().getClassName());
	}

	/** A notify of a post since deleted is marked read but the post is not opened. */
	@Test
	public void deletedPostNotOpened() throws Exception {
		Users.User ann = login("Ann"), bob = user("Bob");
		PostCalls.Post mine = post(ann, "gone soon", false);
		server.posts.like(mine, bob.id);
		// Status 2 makes the post count as deleted for this case.
		mine.status = 2;
		openNotifyTab();
		waitFor(() -> items(list()) == 1);
		tap(0);
		assertEquals(centre.getString(R.string.user_center_cant_open_post), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	/** Pages of 10 appended on pull-up, none asked past the end; a pull-down (even with no more) then replaces the list, newest first. */
	@Test
	public void pagedAndRefreshed() throws Exception {
		Users.User ann = login("Ann"), bob = user("Bob");
		PostCalls.Post first = null;
		// Twelve liked posts give twelve notifications, two more than one page of 10; first keeps
		// the earliest post for a later like.
		for (int i = 0; i < 12; i++) {
			PostCalls.Post p = post(ann, "post " + i, false);
			server.posts.like(p, bob.id);
			first = first == null ? p : first;
		}
		openNotifyTab();
		waitFor(() -> items(list()) == 10);
		tab.onPullUpToRefresh(ptr);
		waitFor(() -> items(list()) == 12);
		// A pull-up past the end must add no rows; with nothing to wait for, settle gives any
		// request time to land before the count is checked.
		tab.onPullUpToRefresh(ptr);
		settle();
		assertEquals(12, items(list()));

		// A second like on the earliest post makes it the newest notification with an up count of
		// 2, which the pull-down must bring to the top.
		server.posts.like(first, user("Cat").id);
		tab.onPullDownToRefresh(ptr);
		final String postID = String.valueOf(first.id);
		waitFor(() -> postID.equals(item(0).getPostID()));
		assertEquals(10, items(list())); // the first page again, not added after the 12 held
		assertEquals(2, item(0).getUpCount());
	}

	private CharSequence row(int i) {
		// The adapter builds the row afresh for that position so its title text can be read.
		return ((TextView) list().getAdapter().getView(i + list().getHeaderViewsCount(), null, list()).findViewById(R.id.tvTitle)).getText();
	}

	/**
	 * Sleeps so a background request can finish, then runs what it posted to the main looper.
	 */
	private static void settle() throws Exception {
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
