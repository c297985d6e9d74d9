// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders): builds an empty screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {

		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			return this;
		}

		public Map<String, String> build() {
			// Always empty; the library's builder adds the screenview hit type.
			return new HashMap<String, String>();
		}
	}
}
