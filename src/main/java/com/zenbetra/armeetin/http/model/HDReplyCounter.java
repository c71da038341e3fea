/*
 * Holds a reply's like count, which starts at zero both from the initializer and from empty().
 */
package com.zenbetra.armeetin.http.model;

public class HDReplyCounter {
	
	static public HDReplyCounter empty(){
		HDReplyCounter result = new HDReplyCounter();
		result.setUp(0);
		return result;
	}
	/**
     * count用户点赞的数量
     */
    private int up = 0;

	public int getUp() {
		return up;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public void setUp(Integer up) {
		this.up = up;
	}
    
    
}
