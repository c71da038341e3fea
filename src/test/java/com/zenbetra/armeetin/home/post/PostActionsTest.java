/*
 * Covers the actions offered on posts and replies: the share popup with report and delete, the
 * reply's long-press menu, and the page-by-page likers list. Each test seeds the test server
 * through PostTestBase and opens the area's posts. It then polls with until() for the effects on
 * the server's own Post and Reply objects: reports, status and likes.
 */
package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbetra.armeetin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.PostCalls;
import standin.server.Users;

/** Report a reply; share, report or delete a post; who liked a post. */
public class PostActionsTest extends PostTestBase {

	@Test
	public void aPostIsSharedAndReportedAnOwnPostDeletedAndAReplyReported() throws Exception {
		final Users.User me = login("Ann");
		Users.User bob = someone("Bob");
		final PostCalls.Post bobs = post(bob, "bob's");
		final PostCalls.Reply reply = server.posts.addReply(bob.id, bobs, null, "hi", false);
		final PostCalls.Post mine = post(me, "mine");
		openPosts();
		waitForRows(2);

		// The list is newest first, so row 1 is Bob's post and row 0 is Ann's. On someone else's
		// post the popup hides delete.
		tap(row(list(), 1).findViewById(R.id.tvShare)); // Bob's
		assertEquals(View.GONE, popup(R.id.btnDelete).getVisibility());
		tap(popup(R.id.wx_circle));
		tap(popup(R.id.btnReport));
		// The report reaches the server in the background, so the test polls until Bob's post
		// lists Ann's id.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bobs.reports.contains(me.id);
			}
		});

		tap(row(list(), 1));
		Activity detail = open(home);
		final ListView replies = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return replies.getAdapter().getCount() == 5; // the reply, 2 headers and 2 footers
			}
		});
		// List positions count header views, so the first reply sits at getHeaderViewsCount().
		int at = replies.getHeaderViewsCount();
		// Calls the long-click listener directly with the reply's row, which opens the reply menu
		// just as a long press would.
		replies.getOnItemLongClickListener().onItemLongClick(replies, row(replies, 0), at, 0); // long press
		// Old toasts are cleared so the wait below matches only the report's toast.
		ShadowToast.reset();
		tap(popup(R.id.btnReport));
		final String done = detail.getString(R.string.reportsuccess);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(reply.reports.contains(me.id));
		detail.finish();

		tap(row(list(), 0).findViewById(R.id.tvShare)); // mine
		// On an own post the popup swaps report for delete. Confirming the dialog sets the server
		// post's status to 2 and drops it from the list.
		assertEquals(View.GONE, popup(R.id.btnReport).getVisibility());
		tap(popup(R.id.btnDelete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitForRows(1);
		assertEquals(2, mine.status);
		assertEquals("bob's", text(row(list(), 0), R.id.tvContent));
	}

	@Test
	public void whoLikedAPostIsListedPageByPage() throws Exception {
		login("Ann");
		PostCalls.Post p = post(someone("Bob"), "liked");
		// PAGE + 2 likers, fan1 to fan(PAGE + 2), so there are more likers than one page holds.
		for (int i = 1; i <= PostCalls.PAGE + 2; i++) {
			server.posts.like(p, someone("fan" + i).id);
		}
		openPosts();
		waitForRows(1);
		tap(row(list(), 0).findViewById(R.id.up_list_layout));
		Activity likers = open(home);
		final PullToRefreshListView ptr = (PullToRefreshListView) likers.findViewById(R.id.pull_refresh_list);
		final ListView l = ptr.getRefreshableView();
		Callable<Boolean> firstPage = new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter().getCount() == PostCalls.PAGE + 2;
			}
		};
		until(firstPage);
		// The latest like is listed first, so the last fan created heads the list and fan1 ends it
		// after the second page.
		assertEquals("fan12", text(row(l, 0), R.id.tv_up_user_name));
		// row() scrolls to the last liker of the first page. The idle scroll state then tells the
		// pull-to-refresh list that it rests at its end, which asks for the next page.
		row(l, PostCalls.PAGE - 1);
		ptr.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // comes to rest at the end
		until(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter().getCount() == PostCalls.PAGE + 4;
			}
		});
		assertEquals("fan1", text(row(l, PostCalls.PAGE + 1), R.id.tv_up_user_name));
	}
}
