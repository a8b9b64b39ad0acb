/*
 * Stand-in for Facebook's SDK: the current profile; each ProfileTracker is told when it changes.
 */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public final class Profile {

	private static Profile sCurrentProfile;

	private final String id;
	private final String name;
	private final Uri linkUri;

	public Profile(String id, String name, Uri linkUri) {
		this.id = id;
		this.name = name;
		this.linkUri = linkUri;
	}

	public static Profile getCurrentProfile() {
		return sCurrentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile oldProfile = sCurrentProfile;
		sCurrentProfile = profile;
		// Trackers are called at once, even when the profile is unchanged; the SDK broadcasts only
		// on a real change.
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.sTrackers))
			tracker.onCurrentProfileChanged(oldProfile, profile);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The picture's address under the Graph address that GraphRequest uses.
	 */
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse(GraphRequest.getGraphUrl() + "/" + id + "/picture?width=" + width + "&height=" + height);
	}

	public Uri getLinkUri() {
		return linkUri;
	}
}
