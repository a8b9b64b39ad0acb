/*
 * Stand-in for Facebook's SDK: the error of a sign-in that failed.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
