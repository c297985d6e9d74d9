/*
 * Always buys a subscription, whatever the type extra says, so nothing is consumed.
 */
package com.cynoren.app;

/**
 * Buys the monthly prediction membership, a subscription, through the app's billing path.
 */
public class InAppPredictionActivityMembership extends InAppBillingActivity {

	@Override
	protected String itemType() {
		return "subs";
	}
}
