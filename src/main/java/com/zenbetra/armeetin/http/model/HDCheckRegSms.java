/*
 * Result data of an SMS check. It carries the token, user, user detail, home area, counter and a
 * public reg flag. needSupplementUserData decides from the user alone whether profile data is
 * still incomplete.
 */
package com.zenbetra.armeetin.http.model;

import android.text.TextUtils;

import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;

public class HDCheckRegSms {

	private String token;
	private MUser user;
	private MUserDetail userDetail;
	private HDArea home;
 	/**
 	 * Public field, read and written directly without accessors.
 	 */
 	public boolean reg;
	private HDAreaCounter count;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	/**
	 * @return the home
	 */
	public HDArea getHome() {
		return home;
	}

	/**
	 * @param home the home to set
	 */
	public void setHome(HDArea home) {
		this.home = home;
	}

	/**
	 * @return the count
	 */
	public HDAreaCounter getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(HDAreaCounter count) {
		this.count = count;
	}

	/**
	 * Returns true when user is null, or when the nickname is empty, gender is -1, or the head
	 * image URL is empty. Example: nickname "a", gender 0 and an empty head image URL give true.
	 */
	public boolean needSupplementUserData(){
		boolean result =  true;
		if ( user != null ){
			boolean noNickName = TextUtils.isEmpty(user.getNickName());
			// gender -1: not set
			boolean noGender = -1 == user.getGender();
			boolean noHeadImg = TextUtils.isEmpty(user.getHeadImgURL());
			result = noNickName || noGender || noHeadImg;
		}
		return result;
	}
	
}
