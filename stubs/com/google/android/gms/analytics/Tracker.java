// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): records hits in memory instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> params = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		params.put("&tid", trackingId);
	}

	public void enableExceptionReporting(boolean enable) {
		params.put("&exr", enable ? "1" : "0");
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		params.put("&aip", enable ? "0" : "1");
	}

	public void enableAutoActivityTracking(boolean enable) {
		params.put("&aat", enable ? "1" : "0");
	}

	/** The screen name goes with every later hit. */
	public void setScreenName(String screenName) {
		params.put("&cd", screenName);
	}

	/** A hit is the tracker's fields overlaid by the hit's own. */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> h = new HashMap<String, String>(params);
		h.putAll(hit);
		hits.add(h);
	}
}
