/*
 * Stand-in for Facebook's SDK: a Graph request's raw answer, or its error.
 */
package com.facebook;

public final class GraphResponse {

	private final String rawResponse;
	private final FacebookRequestError error;

	public GraphResponse(String rawResponse, FacebookRequestError error) {
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	/**
	 * Only the raw text is kept; the SDK also parses it into JSON.
	 */
	public String getRawResponse() {
		return rawResponse;
	}
}
