/*
 * Stand-in for Facebook's SDK: a Graph request that failed: the HTTP status (-1 when no connection
 * was made) and the answer.
 */
package com.facebook;

public final class FacebookRequestError {

	private final int httpStatus;
	private final String message;

	public FacebookRequestError(int httpStatus, String message) {
		this.httpStatus = httpStatus;
		this.message = message;
	}

	@Override
	public String toString() {
		// The SDK's text also carries error code, type and message fields.
		return "{HttpStatus: " + httpStatus + ", message: " + message + "}";
	}
}
