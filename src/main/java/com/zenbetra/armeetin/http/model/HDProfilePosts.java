/*
 * Holds a page of posts for a profile, with side tables keyed by string id for users, post
 * counters and areas. Unlike HDPosts, it has no field initializers and is not Parcelable, so a
 * plain new instance returns null from every collection getter. empty() gives non-null empty
 * collections, idx 0 and more true.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDProfilePosts {

	/**
	 * posts默认参数
	 * @return
	 */
	public static HDProfilePosts empty(){
		HDProfilePosts result = new HDProfilePosts();
		result.idx = 0;
		result.more = true;
		result.list = new ArrayList<HDPost>();
		result.users = new HashMap<String, MUser>();
		result.counts = new HashMap<String, HDPostCounter>();
		result.areas = new HashMap<String, HDArea>();
		return result;
	}
	
	private int idx;
	
	private boolean more;
	
	/**
	 * Stays null unless it is set or the instance comes from empty().
	 */
	private List<HDPost> list;
	
	private Map<String, MUser> users; 
	
	private Map<String, HDPostCounter> counts;
	
	private Map<String, HDArea> areas;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public List<HDPost> getList() {
		return list;
	}

	public void setList(List<HDPost> list) {
		this.list = list;
	}

	public Map<String, MUser> getUsers() {
		return users;
	}

	public void setUsers(Map<String, MUser> users) {
		this.users = users;
	}

	public Map<String, HDPostCounter> getCounts() {
		return counts;
	}

	public void setCounts(Map<String, HDPostCounter> counts) {
		this.counts = counts;
	}

	public Map<String, HDArea> getAreas() {
		return areas;
	}
	
	public void setAreas(Map<String, HDArea> areas) {
		this.areas = areas;
	}
	
}
