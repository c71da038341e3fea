/*
 * Holds one page of replies with paging state: the reply list, a hots list, a map of referred
 * replies by id, the authors by id, and per-reply counters by id. The fields have no initializers,
 * so a plain new instance returns null from each collection getter. empty() fills every collection
 * and sets more to false, so an empty page reports nothing further to load.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDReplys {
	
	public static HDReplys empty(){
		HDReplys result = new HDReplys();
		result.idx = 0;
		result.more = false;
		result.list = new ArrayList<HDReply>();
		result.hots = new ArrayList<HDReply>();
		result.refers = new HashMap<String,HDReply>();
		result.users = new HashMap<String,MUser>();
		result.counts = new HashMap<String,HDReplyCounter>();
		return result;
	}

	private List<HDReply> hots;
	
	/**
	 * Keyed by string id, like users and counts.
	 */
	private Map<String, HDReply> refers;
	
	/**
	 * 回复列表
	 */
	private List<HDReply> list;
	
	private Map<String, MUser> users;

	private Map<String, HDReplyCounter> counts;
	
	private int idx;
	
	private boolean more;
	
	public List<HDReply> getHots() {
		return hots;
	}

	public void setHots(List<HDReply> hots) {
		this.hots = hots;
	}

	public Map<String, HDReply> getRefers() {
		return refers;
	}

	public void setRefers(Map<String, HDReply> refers) {
		this.refers = refers;
	}
	
	public List<HDReply> getList() {
		return list;
	}

	public void setList(List<HDReply> list) {
		this.list = list;
	}

	public Map<String, MUser> getUsers() {
		return users;
	}

	public void setUsers(Map<String, MUser> users) {
		this.users = users;
	}

	public Map<String, HDReplyCounter> getCounts() {
		return counts;
	}

	public void setCounts(Map<String, HDReplyCounter> counts) {
		this.counts = counts;
	}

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
}
