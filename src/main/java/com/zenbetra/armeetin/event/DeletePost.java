package com.zenbetra.armeetin.event;

/**
 * Posted after the server confirmed a post's deletion.
 */
public class DeletePost {
	private String postId;

	/**
	 * postId is fixed at construction; there is no setter.
	 */
	public DeletePost(String postId) {
		this.postId = postId;
	}

	public String getPostId() {
		return postId;
	}
}
