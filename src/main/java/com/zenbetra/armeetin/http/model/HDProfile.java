/*
 * Groups a user's basic record, detail record and picture list; no field has a default, so each
 * getter returns null until it is set.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.me.MPicture;
import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;

import java.util.List;

public class HDProfile {

	private MUser user;
	
	private MUserDetail userDetail;

	private List<MPicture> jsonUserImage;
	
	public MUser getUser() {
		return user;
	}

	public void setUser(MUser user) {
		this.user = user;
	}

	public MUserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(MUserDetail userDetail) {
		this.userDetail = userDetail;
	}

	public List<MPicture> getJsonUserImage() {
		return jsonUserImage;
	}

	public void setJsonUserImage(List<MPicture> jsonUserImage) {
		this.jsonUserImage = jsonUserImage;
	}

}
