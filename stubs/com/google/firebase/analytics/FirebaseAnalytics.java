package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (an outside analytics service that is not rebuilt here): events
 * are written to the log and kept in memory, and sent nowhere.
 */
public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private final List<Pair<String, Bundle>> events = new ArrayList<>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		// Every event name is kept, with none of the SDK's checks on its length or reserved
		// prefixes.
		Log.d("FirebaseAnalytics", name + " " + params);
		synchronized (events) {
			events.add(Pair.create(name, params));
		}
	}

	/** Stand-in only: the events logged so far (name, params), oldest first, for tests. */
	public List<Pair<String, Bundle>> getLoggedEvents() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}
}
