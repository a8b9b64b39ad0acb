/*
 * Stand-in for Facebook's SDK: the current access token, with the permissions it was given.
 */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken sCurrentAccessToken;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token, Collection<String> permissions) {
		this.token = token;
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	/**
	 * This only sets a static field; the SDK's setter also caches the token and notifies token
	 * trackers.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		sCurrentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
