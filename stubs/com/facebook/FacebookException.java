/*
 * Stand-in for Facebook's SDK: an error from a sign-in, a dialog or a request.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
