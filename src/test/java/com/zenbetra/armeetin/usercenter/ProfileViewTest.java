package com.zenbetra.armeetin.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenbetra.armeetin.MeetInActivityNavigation;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.database.DataBaseManager;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.me.MyPhotoEntity;

import org.junit.Test;

import standin.server.Users;

/** A profile and its posts as the server holds them now. */
public class ProfileViewTest extends UserCenterTestBase {

	/**
	 * The user goes in as MUser parsed from the server's JSON of that user, as the screen would
	 * get it from a list.
	 */
	private ProfileViewActivity open(Users.User u) throws Exception {
		Activity from = from();
		MeetInActivityNavigation.startProfileActivity(from, muser(u));
		return next(from);
	}

	private static ListView posts(Activity profile) {
		return ((PullToRefreshListView) profile.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Another user: the profile kept as a contact row, their open posts but not the anonymous one. */
	@Test
	public void otherProfileSavedWithPosts() throws Exception {
		login("Ann");
		final Users.User bob = user("Bob");
		post(bob, "one", false);
		post(bob, "two", false);
		post(bob, "secret", true);
		// Renamed before the screen opens; the saved contact row and the shown nickname must both
		// carry this name.
		bob.nickName = "Bobby";
		final ProfileViewActivity profile = open(bob);
		// Two rows, not three: another user's anonymous post must not be listed. Waiting on both
		// makes the assertions below see the finished load.
		waitFor(() -> DataBaseManager.getFriendsModel(String.valueOf(bob.id)) != null && items(posts(profile)) == 2);
		FriendsModel row = DataBaseManager.getFriendsModel(String.valueOf(bob.id));
		assertEquals("Bobby", row.getNickName());
		assertEquals("Bobby", ((TextView) profile.findViewById(R.id.txtNickName)).getText().toString());
	}

	/** Oneself: the profile saved to the preferences and the app's cache, own anonymous posts listed too. */
	@Test
	public void ownProfileSavedWithAllPosts() throws Exception {
		Users.User ann = login("Ann");
		post(ann, "mine", false);
		post(ann, "mine, unnamed", true);
		ann.signature = "hello there";
		final ProfileViewActivity profile = open(ann);
		// Two rows here, since one's own anonymous post is listed too.
		waitFor(() -> "hello there".equals(MeetInApplication.getMyInfo().getmUser().getSignature()) && items(posts(profile)) == 2);
		assertEquals("hello there", MeetInSharedPreferences.getMyInfo(app()).getmUser().getSignature());
	}

	/** My photos' add tile (no picture) written to a parcel, as a saved state or an intent takes it, and read back. */
	@Test
	public void addTileParcelled() {
		MyPhotoEntity tile = new MyPhotoEntity();
		tile.setType(MyPhotoEntity.Type.ADD);
		Parcel parcel = Parcel.obtain();
		tile.writeToParcel(parcel, 0);
		// Rewound before reading, or createFromParcel would start at the end of what was written.
		parcel.setDataPosition(0);
		MyPhotoEntity read = MyPhotoEntity.CREATOR.createFromParcel(parcel);
		assertEquals(MyPhotoEntity.Type.ADD, read.getType());
		// The add tile has no picture, and null must come back as null.
		assertNull(read.getPicture());
	}
}
