/*
 * Stand-in for Firebase Analytics, which no package registry serves: a reporting service, so this
 * one reports nothing. Only the calls the app makes.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Logs nothing, unlike Firebase Analytics.
	 */
	public void logEvent(String name, Bundle params) {
	}
}
