/*
 * Stand-in for Facebook's SDK: the result of a share: the id of the post.
 */
package com.facebook.share;

public interface Sharer {

	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
