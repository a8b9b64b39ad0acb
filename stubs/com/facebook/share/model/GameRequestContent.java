/*
 * Stand-in for Facebook's SDK: a game request to send.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {

	private String message;
	private List<String> recipients;
	private String data;
	private String title;

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			content.recipients = recipients;
			return this;
		}

		public Builder setData(String data) {
			content.data = data;
			return this;
		}

		public Builder setTitle(String title) {
			content.title = title;
			return this;
		}

		/**
		 * Returns the builder's own instance, so a later setter changes it, where the SDK's build
		 * makes a new object.
		 */
		public GameRequestContent build() {
			return content;
		}
	}
}
