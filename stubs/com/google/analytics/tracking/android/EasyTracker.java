/*
 * Stand-in for Google Analytics v3's EasyTracker, which no package registry serves: a reporting
 * service, so this one reports nothing. Only the calls the app makes.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Sends nothing, unlike EasyTracker.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
