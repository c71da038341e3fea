/*
 * Exercises PostDetailActivity: paged replies, replying to the post or to a floor, likes on the
 * post and on replies, likes the server refuses, and deleted replies. bobsPost() logs Ann in,
 * creates Bob's post in the test area and fills the me and bob fields that the other helpers read.
 * openDetail() opens the post from its row in the list and waits for a given number of replies.
 * adapter() unwraps the list's HeaderViewListAdapter, so its counts and items leave out header and
 * footer views.
 */
package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbetra.armeetin.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.server.PostCalls;
import standin.server.Users;

/** A post's detail with paged replies, replying to the post or a floor, likes; deleting a reply. */
public class PostDetailTest extends PostTestBase {

	/**
	 * Set by openDetail() and read by replies(), adapter() and the waits; openDetail() replaces it
	 * each time it is called.
	 */
	private PostDetailActivity detail;
	/**
	 * Filled by bobsPost(), which every test calls first.
	 */
	private Users.User me, bob;

	@Test
	public void theDetailShowsThePostAndItsRepliesPaged() throws Exception {
		PostCalls.Post p = bobsPost();
		for (int i = 1; i <= PostCalls.PAGE + 2; i++) {
			server.posts.addReply(bob.id, p, null, "r" + i, false);
		}
		// Only the first PAGE of the PAGE + 2 replies loads at first.
		openDetail(PostCalls.PAGE);
		assertEquals("hello", text(detail, R.id.txtContent));
		// Floors count from 1, so the first reply reads "1楼".
		assertEquals("1楼", text(row(replies(), 0), R.id.txtFloor));
		// Calling onRefresh directly stands in for the pull-up and loads the next page. The last
		// reply added then sits at position PAGE + 1.
		detail.onRefresh(ptr(detail)); // pulled up at the end
		waitForReplies(PostCalls.PAGE + 2);
		assertEquals("r12", text(row(replies(), PostCalls.PAGE + 1), R.id.txtContent));
	}

	@Test
	public void aReplyGoesToThePostOrToAFloor() throws Exception {
		PostCalls.Post p = bobsPost();
		openDetail(0);
		ListView l = replies();
		// With no replies the adapter shows a placeholder row, which is the second-to-last child
		// because the loading footer is last.
		View none = l.getChildAt(l.getChildCount() - 2); // "no reply yet", above the loading footer
		assertEquals(View.VISIBLE, none.getVisibility());
		l.performItemClick(none, l.getHeaderViewsCount(), 0);

		EditText box = (EditText) detail.findViewById(R.id.etReply);
		shadowOf(detail).setCurrentFocus(box); // tapped into
		box.setText("me too");
		tap(detail.findViewById(R.id.btnSubmit));
		waitForReplies(1);
		assertEquals("me too", p.replies.get(0).content);
		// A reply to the post itself carries no replyID.
		assertNull(p.replies.get(0).replyID);

		// Clicking floor 1 puts "回复1楼：" in the box. The sent content is only the text typed after
		// that prefix, and its replyID is floor 1's id.
		l.performItemClick(row(l, 0), l.getHeaderViewsCount(), 0);
		assertEquals("回复1楼：", box.getText().toString());
		box.append("yes");
		tap(detail.findViewById(R.id.btnSubmit));
		waitForReplies(2);
		assertEquals("yes", p.replies.get(1).content);
		assertEquals(Integer.valueOf(p.replies.get(0).id), p.replies.get(1).replyID);
		// The new row names the floor it answers, and the header's count rises to 2.
		assertEquals("1楼: ", text(row(l, 1), R.id.txtReferFloor));
		assertEquals("评论 2", text(detail, R.id.txtReplys));
	}

	@Test
	@Config(qualifiers = "w640dp") // room for more liker heads than the detail has
	public void aPostIsLikedInTheListAndTheDetailAndAReplyToo() throws Exception {
		PostCalls.Post p = bobsPost();
		final PostCalls.Reply r = server.posts.addReply(bob.id, p, null, "first", false);
		openPosts();
		waitForRows(1);
		// tvDing toggles: the first tap likes and the second unlikes. Each wait reads the server
		// post's ups set.
		tap(row(list(), 0).findViewById(R.id.tvDing));
		until(liked(p, true));
		assertEquals("1", text(row(list(), 0), R.id.tvDing));
		tap(row(list(), 0).findViewById(R.id.tvDing));
		until(liked(p, false));

		openDetail(1);
		// txtLikedCount in the detail header likes the post. up_list_layout, which holds the
		// likers' heads, becomes visible once the like is in.
		tap(detail.findViewById(R.id.txtLikedCount));
		until(liked(p, true));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.up_list_layout).getVisibility() == View.VISIBLE;
			}
		});
		tap(row(replies(), 0).findViewById(R.id.imgBtnLike));
		// The reply row shows the like at once, before the server has stored it.
		assertEquals("1人赞过", text(row(replies(), 0), R.id.txtLikedCount));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return r.ups.contains(me.id);
			}
		});
		tap(row(replies(), 0).findViewById(R.id.imgBtnLike));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return r.ups.isEmpty();
			}
		});
		detail.finish();
		settle();
		// the list took the detail's like: tapping there now unlikes
		assertEquals("1", text(row(list(), 0), R.id.tvDing));
		tap(row(list(), 0).findViewById(R.id.tvDing));
		until(liked(p, false));
	}

	@Test
	public void likesTheServerRefusesAreTakenBackOnEveryCopy() throws Exception {
		PostCalls.Post p = bobsPost();
		PostCalls.Reply r = server.posts.addReply(bob.id, p, null, "hot", false);
		// HOT_UPS likes from other users make the reply hot, so it shows both as the hot entry and
		// as floor 1.
		for (int i = 0; i < PostCalls.HOT_UPS; i++) {
			r.ups.add(someone("fan").id);
		}
		openDetail(2); // the hot reply heads the list and is in it again as floor 1
		// Set after the detail has loaded, so the server refuses the likes that follow while the
		// screen still shows the post.
		p.status = 2; // Bob deletes the post meanwhile

		ShadowToast.reset();
		tap(detail.findViewById(R.id.txtLikedCount));
		until(refused());
		ShadowToast.reset();
		// The refused like was undone on screen, so the next tap likes again and shows "1" before
		// the second refusal.
		tap(detail.findViewById(R.id.txtLikedCount)); // taken back, so this likes again
		assertEquals("1", text(detail, R.id.txtLikedCount));
		until(refused());

		ShadowToast.reset();
		// Clicked without settling, so the liked state of the list copy can be checked before the
		// answer arrives.
		row(replies(), 0).findViewById(R.id.imgBtnLike).performClick();
		assertTrue(adapter().getReplys().getList().get(0).hasUpIt());
		until(refused());
		// After the refusal both the hot copy and the floor copy are unliked and floor 1 shows
		// HOT_UPS again. The server gained no like on either the post or the reply.
		assertFalse(adapter().getReplys().getHots().get(0).hasUpIt());
		assertFalse(adapter().getReplys().getList().get(0).hasUpIt());
		assertEquals(PostCalls.HOT_UPS + "人赞过", text(row(replies(), 1), R.id.txtLikedCount));
		assertTrue(p.ups.isEmpty() && r.ups.size() == PostCalls.HOT_UPS);
	}

	@Test
	public void aDeletedReplyStaysAsDeletedAndTakesNoReplyOrLike() throws Exception {
		PostCalls.Post p = bobsPost();
		PostCalls.Reply mine = server.posts.addReply(me.id, p, null, "oops", false);
		server.posts.addReply(bob.id, p, null, "bob's", false);
		openDetail(2);
		// Only the user's own replies show txtDel: Ann's reply is row 0 and Bob's is row 1.
		assertEquals(View.GONE, row(replies(), 1).findViewById(R.id.txtDel).getVisibility());
		tap(row(replies(), 0).findViewById(R.id.txtDel));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Once the delete is answered, the row's content becomes PostCalls.DELETED_REPLY,
				// the server reply's status is 2 and the delete control is hidden.
				return text(row(replies(), 0), R.id.txtContent).equals(PostCalls.DELETED_REPLY);
			}
		});
		assertEquals(2, mine.status);
		assertEquals(View.GONE, row(replies(), 0).findViewById(R.id.txtDel).getVisibility());

		detail.finish();
		// Reopening shows the deleted state as the server now reports it.
		openDetail(2);
		assertEquals(PostCalls.DELETED_REPLY, text(row(replies(), 0), R.id.txtContent));
		// Clicking a deleted reply shows reply_is_deleted and leaves the box empty. A like tap
		// leaves it unliked.
		replies().performItemClick(row(replies(), 0), replies().getHeaderViewsCount(), 0);
		assertEquals(detail.getString(R.string.reply_is_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) detail.findViewById(R.id.etReply)).getText().toString());
		tap(row(replies(), 0).findViewById(R.id.imgBtnLike));
		assertFalse(adapter().getItem(0).hasUpIt());
	}

	@Test
	public void aDeleteAnsweredAfterItsRowWasRecycledMarksTheDeletedReply() throws Exception {
		PostCalls.Post p = bobsPost();
		server.posts.addReply(me.id, p, null, "oops", false);
		server.posts.addReply(bob.id, p, null, "bob's", false);
		openDetail(2);
		// holdCalls() replaces the app's request queue so that the reply-delete call is held until
		// the latch opens.
		CountDownLatch deleted = holdCalls("/api/reply/delete");
		View row = row(replies(), 0);
		tap(row.findViewById(R.id.txtDel));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Reuses the tapped row for position 1 before the answer arrives. The answer must still
		// mark item 0, not the reply the row shows now.
		adapter().getView(1, row, replies()); // the row now shows Bob's reply
		deleted.countDown();
		until(() -> adapter().getItem(0).getStatus() == 2);
		assertEquals("bob's", adapter().getItem(1).getContent());
	}

	private PostCalls.Post bobsPost() {
		me = login("Ann");
		bob = someone("Bob");
		return post(bob, "hello");
	}

	/** The post's detail, opened from its row in the area's list, with its first replies shown. */
	private void openDetail(int replies) throws Exception {
		// When home is null no posts have been opened yet; otherwise the open list is used as it
		// stands.
		if (home == null) {
			openPosts();
			waitForRows(1);
		}
		tap(row(list(), 0));
		detail = open(home);
		waitForReplies(replies);
	}

	private void waitForReplies(final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return adapter().getCount() == n;
			}
		});
	}

	private ListView replies() {
		return ptr(detail).getRefreshableView();
	}

	private PostDetailReplyListAdapter adapter() {
		// With headers or footers present, ListView.getAdapter() returns a HeaderViewListAdapter.
		// Unwrapping it gives the reply adapter with only the replies.
		return (PostDetailReplyListAdapter) ((HeaderViewListAdapter) replies().getAdapter()).getWrappedAdapter();
	}

	private static PullToRefreshListView ptr(PostDetailActivity detail) {
		return (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
	}

	/** The server's refusal shown (its answer's desc as a toast). */
	private static Callable<Boolean> refused() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null", so the check returns false
				// instead of throwing before any toast.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("已被删除");
			}
		};
	}

	private Callable<Boolean> liked(final PostCalls.Post p, final boolean yes) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once the server post's likers agree with yes; for false, that means Ann's
				// id is absent.
				return p.ups.contains(me.id) == yes;
			}
		};
	}
}
