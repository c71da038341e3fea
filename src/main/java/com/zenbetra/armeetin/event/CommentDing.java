/*
 * Value holder pairing an HDPost with an HDPostCounter, both set by the constructor and each
 * replaceable through its own setter; neither is checked for null.
 */
package com.zenbetra.armeetin.event;

import com.zenbetra.armeetin.http.model.HDPost;
import com.zenbetra.armeetin.http.model.HDPostCounter;

public class CommentDing {
	
	private HDPost post;
	private HDPostCounter postCounter;
	
	public CommentDing(HDPost post, HDPostCounter postCounter) {
		this.post = post;
		this.postCounter = postCounter;
	}


	public HDPostCounter getPostCounter() {
		return postCounter;
	}

	public void setPostCounter(HDPostCounter postCounter) {
		this.postCounter = postCounter;
	}

	public HDPost getPost() {
		return post;
	}

	public void setPost(HDPost post) {
		this.post = post;
	}
	
	
}
