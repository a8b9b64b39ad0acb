/*
 * Stand-in for Facebook's SDK: the HTTP method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
