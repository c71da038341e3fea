/*
 * Drives MySchoolActivity with a signed-in user and a last-known location set on the device: the
 * list first shows nearby schools, text in the search box replaces them with the server's matches
 * and hides the nearby label, and tapping a row finishes the screen with the chosen HDSchool in
 * its result. Loads are asynchronous, so each check waits on the adapter's contents.
 */
package com.zenbetra.armeetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.http.model.HDSchool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MySchoolActivity lists the schools near by, searches while typing, and returns the one tapped. */
public class MySchoolTest extends AccountTestBase {

	/**
	 * Reads the names in adapter order, which is the order the screen shows.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((HDSchool) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** Fay, signed in near Peking University, opens the school screen. */
	private MySchoolActivity openSchools() throws Exception {
		login("Fay");
		setLocation(39.99, 116.31);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MeetInActivityNavigation.startSchoolActivity(from, 7);
		return next(from);
	}

	@Test
	public void nearbyFirstThenSearchAndThePickIsReturned() throws Exception {
		MySchoolActivity schools = openSchools();
		final ListView list = (ListView) schools.findViewById(R.id.lvMain);

		// nearest first, the far ones left out
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("北京大学", "清华大学", "中国人民大学"), names(list));
		assertEquals(View.VISIBLE, schools.findViewById(R.id.tvNearBy).getVisibility());

		((EditText) schools.findViewById(R.id.edtSearch)).setText("复旦");
		waitFor(() -> names(list).equals(Arrays.asList("复旦大学")));
		assertEquals(View.GONE, schools.findViewById(R.id.tvNearBy).getVisibility());

		ListAdapter adapter = list.getAdapter();
		// The row view comes from the adapter itself, so the click reaches the list's item
		// listener as a real tap would.
		list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));
		assertTrue(schools.isFinishing());
		HDSchool picked = shadowOf(schools).getResultIntent().getParcelableExtra(MySchoolActivity.ARG_SCHOOL);
		assertEquals("复旦大学", picked.getName());
		// The id must match the server's fourth school, the entry at index 3.
		assertEquals(server.account.schools.get(3).id, picked.getId());
	}

	/** Text typed on right after a search is searched too, once typing rests. */
	@Test
	public void theTextTypedLastIsSearched() throws Exception {
		MySchoolActivity schools = openSchools();
		final ListView list = (ListView) schools.findViewById(R.id.lvMain);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		EditText search = (EditText) schools.findViewById(R.id.edtSearch);
		search.setText("中");
		search.setText("中山");
		// Advancing the main looper's clock by 600 ms lets any delayed search run; only the
		// results for "中山", the last text, may remain.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> names(list).equals(Arrays.asList("中山大学")));
	}
}
