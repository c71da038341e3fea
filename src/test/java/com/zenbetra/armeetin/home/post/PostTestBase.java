package com.zenbetra.armeetin.home.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.home.HomeActivity;
import com.zenbetra.armeetin.home.HomeTestBase;
import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.model.CurrentArea;

import org.apache.http.HttpResponse;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.PostCalls;
import standin.server.Users;

/** Posts tests: an area's posts, opened in home's panel the way HomeActivity.openPosts is called. */
public abstract class PostTestBase extends HomeTestBase {

	/** A fresh area per test, so no other test's posts show. */
	protected final String areaId = String.valueOf(System.nanoTime());

	/** Home with the posts panel of this test's area, the user's current area (888: the hottest page first). */
	protected void openPosts(int status) throws Exception {
		HDArea area = new HDArea();
		area.setId(areaId);
		area.setName("Area " + areaId);
		area.setStatus(status);
		// Set before home starts, so home comes up with this area current.
		HomeActivity.setCurrentArea(new CurrentArea(area, null));
		// openPosts may run twice in a test; the earlier home is torn down first so only one is
		// alive.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		startHome().openPosts(area);
		settle();
	}

	protected void openPosts() throws Exception {
		openPosts(HDArea.STATE.BASECAMP);
	}

	protected ViewPager pager() {
		return (ViewPager) home.findViewById(R.id.pager);
	}

	protected PullToRefreshListView ptr() {
		return (PullToRefreshListView) pager().getChildAt(pager().getCurrentItem()).findViewById(R.id.pull_refresh_list);
	}

	protected ListView list() {
		return ptr().getRefreshableView();
	}

	/** Rows the list shows now, less its loading header and footer. */
	protected int rows() {
		// Less 2 for the loading header and footer; no adapter yet means 0 rows.
		return list().getAdapter() == null ? 0 : list().getAdapter().getCount() - 2;
	}

	/** The row of an adapter position (laid out on the screen). */
	protected static View row(ListView l, int position) {
		// Scroll the position into view and let it lay out; children are counted from the first
		// visible row.
		l.setSelection(position + l.getHeaderViewsCount());
		settle();
		// Position 3 with 1 header and first visible 2 gives child 2.
		return l.getChildAt(position + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected void waitForRows(final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	protected Users.User someone(String nick) {
		Users.User u = server.users.create();
		u.nickName = nick;
		u.gender = 0;
		return u;
	}

	protected PostCalls.Post post(Users.User by, String content) {
		PostCalls.Post p = new PostCalls.Post();
		p.areaID = areaId;
		p.content = content;
		return server.posts.add(by.id, p);
	}

	/** The last popup window shown (share and reply menus, picture menus). */
	protected static View popup(int id) {
		// Call this after the tap that shows the popup: it reads only the latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The screen the activity started, built and shown. */
	protected static <T extends Activity> T open(Activity from) throws Exception {
		T next = next(from);
		settle();
		return next;
	}

	protected static void tap(View v) {
		v.performClick();
		settle();
	}

	/** The tab strip's tab of a page (0 newest, 1 hottest). */
	protected void tapTab(int page) {
		// The indicator's first child holds the tabs.
		tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(page));
	}

	/** From now on the app's calls whose address holds the text are answered only once the gate returned opens. */
	protected static CountDownLatch holdCalls(final String part) throws Exception {
		final CountDownLatch gate = new CountDownLatch(1);
		// The static queue is swapped by reflection. The old queue is stopped so it serves no
		// further calls.
		Field f = MeetInApplication.class.getDeclaredField("requestQueue");
		f.setAccessible(true);
		((RequestQueue) f.get(null)).stop();
		// Past the gate, the call goes over HTTP as usual.
		f.set(null, Volley.newRequestQueue(app(), new HurlStack() {
			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
					throws IOException, AuthFailureError {
				if (request.getUrl().contains(part)) {
					try {
						// Waits 10 s at most, then lets the call through; an interrupt becomes a
						// failed call.
						gate.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				return super.performRequest(request, headers);
			}
		}));
		return gate;
	}

	/** Runs the main looper's due work, letting frames and short delays pass. */
	protected static void settle() {
		// Each call runs 300 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	protected static void until(final Callable<Boolean> c) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Settle before each check so answers posted to the main thread are delivered
				// between polls.
				settle();
				return c.call();
			}
		});
	}
}
