// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders): builds a screen-view hit as a map.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public ScreenViewBuilder() {
			hit.put("&t", "screenview");
		}

		/** Copies the utm_* campaign parameters of the URL's query into the hit. */
		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			Uri uri = Uri.parse(url);
			String query = uri.getEncodedQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && pair.startsWith("utm_")) {
						hit.put("&" + pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
					}
				}
			}
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
