/*
 * Event that may carry a FriendsModel; the no-argument constructor leaves the model null, so
 * receivers must handle it missing.
 */
package com.zenbetra.armeetin.event;

import com.zenbetra.armeetin.database.model.FriendsModel;

public class UpdateFriendsModel {
	private FriendsModel friendsModel;

	public UpdateFriendsModel() {

	}

	public UpdateFriendsModel(FriendsModel friendsModel) {
		this.friendsModel = friendsModel;
	}

	public FriendsModel getFriendsModel() {
		return friendsModel;
	}

	public void setFriendsModel(FriendsModel friendsModel) {
		this.friendsModel = friendsModel;
	}
}
