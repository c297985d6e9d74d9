// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): keeps trackers in memory, sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private int dispatchPeriod;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** Seconds between dispatches; the stand-in has nothing to dispatch to, so it only keeps it. */
	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	/** One tracker per tracking id. */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker t = trackers.get(trackingId);
		if (t == null) {
			t = new Tracker(trackingId);
			trackers.put(trackingId, t);
		}
		return t;
	}
}
