package com.zenbetra.armeetin.usercenter;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.login.AccountTestBase;
import com.zenbetra.armeetin.model.MUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Set;

import standin.server.PostCalls;
import standin.server.Users;

/** User centre and profile tests: posts and users made on the server, screens started as the app starts them. */
public abstract class UserCenterTestBase extends AccountTestBase {

	@Before
	public void place() {
		// Every test starts at the same place.
		setLocation(31.23, 121.47);
	}

	/**
	 * Volley holds a request while one to the same address is unanswered: each test leaves none of its answers
	 * untaken (AppTestBase gives it a new queue).
	 */
	@After
	public void answersTaken() throws Exception {
		// This is a private field of Volley, read by reflection, so its name must match the Volley
		// in use.
		final Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
		field.setAccessible(true);
		final Set<?> current = (Set<?>) field.get(MeetInApplication.getRequestQueue());
		waitFor(() -> {
			// Volley guards this set with its own lock, so it is read under that lock too.
			synchronized (current) {
				return current.isEmpty();
			}
		});
	}

	/** A screen to start others from. */
	protected static Activity from() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected Users.User user(String nickName) {
		Users.User u = server.users.create();
		u.nickName = nickName;
		// Gender is fixed at 0, so the users made here differ only in name and id.
		u.gender = 0;
		return u;
	}

	protected PostCalls.Post post(Users.User author, String content, boolean anms) {
		PostCalls.Post p = new PostCalls.Post();
		// Every post goes to the same area.
		p.areaID = "6_3123_12147";
		p.content = content;
		p.anms = anms;
		return server.posts.add(author.id, p);
	}

	protected static MUser muser(Users.User u) {
		return new Gson().fromJson(Users.user(u), MUser.class);
	}

	/** The list's own rows, less the pull-to-refresh header and footer. */
	protected static int items(ListView list) {
		ListAdapter a = list.getAdapter();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter. A list with no
		// adapter yet counts 0.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}
}
