/*
 * Reads the stored friend IDs from the local database and hands the list to MeetInApplication;
 * @Background moves getFriends off the caller's thread when it is called through the
 * AndroidAnnotations-generated bean.
 */
package com.zenbetra.armeetin.friends;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.database.DataBaseManager;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class FriendsManager {

	@Background()
	public void getFriends() {
		List<String> friendsModelId = DataBaseManager.getFriendsModelId();
		MeetInApplication.setFriendsList(friendsModelId);
	}

}
