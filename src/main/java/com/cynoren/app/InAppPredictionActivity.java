/*
 * Always buys a one-time inapp item, whatever the type extra says, so the purchase is consumed
 * once paid.
 */
package com.cynoren.app;

/**
 * Buys a one-time prediction product (package or year) through the app's billing path;
 * PredicitionSignsActivity sends its "type" 2 for the yearly in-app item too.
 */
public class InAppPredictionActivity extends InAppBillingActivity {

	@Override
	protected String itemType() {
		return "inapp";
	}
}
