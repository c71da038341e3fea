package com.zenbetra.armeetin.home.post;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.login.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.server.PostCalls;
import standin.server.Users;

/** Jobs 16 and 17: an area's posts, newest and hottest (anonymous ones without their author), refreshed, paged
 * and filtered by tag. */
public class RegionPostsTest extends PostTestBase {

	@Test
	public void newestAndHottestPagesShowTheAreasPostsAndRefresh() throws Exception {
		Users.User me = login("Ann");
		Users.User bob = someone("Bob");
		post(bob, "old");
		server.posts.like(post(bob, "liked"), me.id);
		post(bob, "new");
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

		post(bob, "newer");
		tapTab(0);
		waitForRows(5);
		assertEquals("newer", text(row(list(), 0), R.id.tvContent));
	}

	@Test
	public void thePageAtTheLastItemComesOnceAndNoneAfterTheEnd() throws Exception {
		login("Ann");
		Users.User bob = someone("Bob");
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
		View food = ((ViewGroup) ((ViewGroup) tags).getChildAt(0)).getChildAt(1);

		tap(food);
		waitForRows(1);
		assertEquals("美食", text(row(list(), 0), R.id.tvTag));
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

	/** The list is scrolled to its last row and comes to rest there. */
	private void scrollToEnd() {
		row(list(), rows() - 1);
		ptr().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}
}
