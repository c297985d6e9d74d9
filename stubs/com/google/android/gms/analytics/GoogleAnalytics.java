// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		// New instance each call; the library keeps one.
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
