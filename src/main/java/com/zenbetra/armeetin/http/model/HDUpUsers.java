/*
 * Holds a page of likers with idx and a more flag. empty() creates only the list, leaving idx at 0
 * and more false.
 */
package com.zenbetra.armeetin.http.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的点赞用户
 */
public class HDUpUsers {

	
	public static final HDUpUsers empty(){
		HDUpUsers result = new HDUpUsers();
		result.list = new ArrayList<HDUpUser>();
		return result;
	}
	
	/**
	 * Null on a plain new instance; only empty() or setList gives a list.
	 */
	private List<HDUpUser> list;
	
	private int idx;
	
	private boolean more;

	public List<HDUpUser> getList() {
		return list;
	}

	public void setList(List<HDUpUser> list) {
		this.list = list;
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
