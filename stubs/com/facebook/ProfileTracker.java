/*
 * Stand-in for Facebook's SDK: told of each change of the current profile from its creation until
 * stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

	static final List<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		sTrackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * There is no startTracking to resume with, unlike the SDK's tracker.
	 */
	public void stopTracking() {
		sTrackers.remove(this);
	}
}
