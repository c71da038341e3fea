/*
 * Checks the area posts list end to end: each test seeds posts on the in-process server through
 * PostTestBase helpers, opens the screen and waits for a row count before reading row views by id,
 * because loads finish asynchronously. The private helper answer skips the network by handing a
 * parsed HDPosts to the unwrapped PostListAdapter, and scrollToEnd reports an idle scroll to the
 * pull-to-refresh listener, which asks for the next page.
 */
package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.google.gson.Gson;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDPosts;
import com.zenbetra.armeetin.login.IndexActivity;
import com.zenbetra.armeetin.ui.post.PostListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import standin.server.PostCalls;
import standin.server.Users;

/** An area's posts, newest and hottest (anonymous ones without their author), refreshed, paged
 * and filtered by tag. */
public class RegionPostsTest extends PostTestBase {

	@Test
	public void newestAndHottestPagesShowTheAreasPostsAndRefresh() throws Exception {
		Users.User me = login("Ann");
		Users.User bob = someone("Bob");
		post(bob, "old");
		// Ann's like makes this the only liked post, so it must lead the hottest tab with a count
		// of 1.
		server.posts.like(post(bob, "liked"), me.id);
		post(bob, "new");
		// The anonymous post is the newest, so on the newest tab it takes row 0 with the
		// hidden-author name and "new" drops to row 1.
		post(bob, "secret").anms = true;
		openPosts();
		waitForRows(4);
		assertEquals("new", text(row(list(), 1), R.id.tvContent));
		assertEquals("Bob", text(row(list(), 1), R.id.tvName));
		assertEquals("匿名用户", text(row(list(), 0), R.id.tvName)); // the author hidden

		tapTab(1);
		waitForRows(4);
		assertEquals("liked", text(row(list(), 0), R.id.tvContent));
		assertEquals("1", text(row(list(), 0), R.id.tvDing));

		// Added after the first load; switching back to tab 0 must fetch again, growing the list
		// from 4 rows to 5 with "newer" on top.
		post(bob, "newer");
		tapTab(0);
		waitForRows(5);
		assertEquals("newer", text(row(list(), 0), R.id.tvContent));
	}

	@Test
	public void thePageAtTheLastItemComesOnceAndNoneAfterTheEnd() throws Exception {
		login("Ann");
		Users.User bob = someone("Bob");
		// PAGE + 2 posts give a full first page and a second page of two; with a PAGE of 10, the
		// last row is index 11 and holds "post 1", the oldest, since the list is newest first.
		for (int i = 1; i <= PostCalls.PAGE + 2; i++) {
			post(bob, "post " + i);
		}
		openPosts();
		waitForRows(PostCalls.PAGE);
		scrollToEnd();
		waitForRows(PostCalls.PAGE + 2);
		assertEquals("post 1", text(row(list(), PostCalls.PAGE + 1), R.id.tvContent));

		ShadowToast.reset();
		scrollToEnd();
		settle();
		assertEquals(home.getString(R.string.post_list_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(PostCalls.PAGE + 2, rows());
	}

	@Test
	public void aTagShowsOnlyItsPostsUntilItIsTappedAgainOrTheTagsAreHidden() throws Exception {
		login("Ann");
		Users.User bob = someone("Bob");
		post(bob, "school").tagID = "1";
		post(bob, "food").tagID = "2";
		openPosts();
		waitForRows(2);
		tap(home.findViewById(R.id.ivFilter));
		View tags = pager().getChildAt(0).findViewById(R.id.hvTag);
		assertEquals(View.VISIBLE, tags.getVisibility());
		// The second chip in the strip's first row; the filtered row below shows 美食, the name of
		// this tag.
		View food = ((ViewGroup) ((ViewGroup) tags).getChildAt(0)).getChildAt(1);

		tap(food);
		waitForRows(1);
		assertEquals("美食", text(row(list(), 0), R.id.tvTag));
		// A second tap on the chosen tag clears the filter and both posts return; a third tap
		// filters again.
		tap(food);
		waitForRows(2);
		tap(food);
		waitForRows(1);
		tap(home.findViewById(R.id.ivFilter));
		assertEquals(View.GONE, tags.getVisibility());
		waitForRows(2);
	}

	@Test
	public void aTagRenamedOnTheServerShowsWhenTheAppStartsAgain() throws Exception {
		login("Ann");
		post(someone("Bob"), "food").tagID = "2";
		openPosts();
		waitForRows(1);
		assertEquals("美食", text(row(list(), 0), R.id.tvTag));
		// The first config fetch must have finished before the rename, so the new name can arrive
		// only with the restart below.
		waitFor(() -> MeetInSharedPreferences.getDataVersion(app(), "configVersion") == server.route.configVersion);
		server.route.renamePostTag("2", "小吃");
		try {
			// the app is left and started again: the launcher asks for the newer config
			controller.pause().stop().destroy();
			controller = null;
			MeetInSharedPreferences.setFirstInstallFalse(app());
			Robolectric.buildActivity(IndexActivity.class).setup();
			waitFor(() -> MeetInSharedPreferences.getDataVersion(app(), "configVersion") == server.route.configVersion);
			openPosts();
			waitForRows(1);
			assertEquals("小吃", text(row(list(), 0), R.id.tvTag));
		} finally {
			server.route.renamePostTag("2", "美食");
		}
	}

	@Test
	public void aNextPageStillOnItsWayWhenATagIsChosenStaysOutOfTheTagsList() throws Exception {
		login("Ann");
		Users.User bob = someone("Bob");
		post(bob, "food").tagID = "2";
		for (int i = 1; i <= PostCalls.PAGE; i++) {
			post(bob, "post " + i);
		}
		openPosts();
		waitForRows(PostCalls.PAGE);
		// Holds the second-page request, whose index starts at PAGE, until the latch is counted
		// down, so it is still pending when the tag is chosen.
		CountDownLatch nextPage = holdCalls("&idx=" + PostCalls.PAGE);
		scrollToEnd();
		tap(home.findViewById(R.id.ivFilter));
		tap(((ViewGroup) ((ViewGroup) pager().getChildAt(0).findViewById(R.id.hvTag)).getChildAt(0)).getChildAt(1));
		waitForRows(1);
		nextPage.countDown();
		Thread.sleep(300);
		settle();
		// The released page answered after the filter was chosen, and the filtered list must not
		// take its rows.
		assertEquals(1, rows());
	}

	/** Posts as an answer brings them (no author, counter or liker of the first in its maps), shown in the list. */
	@Test
	public void aPostWithoutItsAuthorOrCounterShowsAndTakesALike() throws Exception {
		login("Ann");
		PostCalls.Post p = post(someone("Bob"), "hello");
		openPosts();
		waitForRows(1);
		// Gson's fromJson accepts this lenient JSON with unquoted keys and single quotes; the post
		// comes with no users, counts or likeUsers maps.
		answer("{list: [{id: '" + p.id + "', userID: '" + p.userID + "', areaID: '" + areaId + "', content: 'hello'}]}");
		assertEquals("赞", text(row(list(), 0), R.id.tvDing));
		tap(row(list(), 0).findViewById(R.id.tvDing));
		assertEquals("1", text(row(list(), 0), R.id.tvDing));
	}

	@Test
	public void aRowShowingAnotherPostShowsNoneOfItsLikersWhereALikerIsMissing() throws Exception {
		login("Ann");
		openPosts();
		// Post a's likers 2 and 3 are both in users; post b's first liker, 9, is not.
		answer("{list: [{id: 'a', userID: '1'}, {id: 'b', userID: '1'}], users: {1: {}, 2: {}, 3: {}},"
				+ " likeUsers: {a: ['2', '3'], b: ['9', '3']}, counts: {a: {}, b: {}}}");
		View row = row(list(), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.up_header_1).getVisibility());
		adapter().getView(1, row, list()); // recycled for the second post, whose first liker is unknown
		assertEquals(View.GONE, row.findViewById(R.id.up_header_0).getVisibility());
	}

	private PostListAdapter adapter() {
		return (PostListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	/** The list reset to the posts of an answer, as a refresh resets it. */
	private void answer(String json) {
		adapter().reset(new Gson().fromJson(json, HDPosts.class));
		settle();
	}

	/** The list is scrolled to its last row and comes to rest there. */
	private void scrollToEnd() {
		row(list(), rows() - 1);
		// An idle scroll state stands in for a fling coming to rest at the end, the moment the
		// list asks for the next page.
		ptr().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}
}
