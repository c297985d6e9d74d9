// Stand-in for the Play Store's billing service: lists prices, owns purchases, and answers its buy screen UNPAID unless a test calls setUserPays(true).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
	static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> ownedByToken = new HashMap<String, String>();
	private boolean userPays;
	private int orders;

	public PlayStoreStandIn(Context context) {
		this.context = context;
	}

	/** Only a test's own call makes the buy screen take payment. */
	public synchronized void setUserPays(boolean pays) {
		userPays = pays;
	}

	/** Every SKU asked is listed; its price follows the period its name tells. */
	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus != null) {
			for (String sku : skus) {
				if (sku == null) {
					continue;
				}
				try {
					// Every SKU asked for gets a listing and a price made from its name here; the
					// Play Store lists only the SKUs set up for the app, at the prices set for
					// them.
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", "US$ " + priceOf(sku)).put("price_currency_code", "USD").toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	private static String priceOf(String sku) {
		String s = sku.toLowerCase();
		if (s.contains("week")) return "1.99";
		if (s.contains("month")) return "4.99";
		if (s.contains("year")) return "19.99";
		return "0.99";
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (ownedByToken.containsValue(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
				.putExtra("developerPayload", developerPayload);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * What the buy screen started from a BUY_INTENT hands back to the app (its result code is
	 * RESULT_OK when RESPONSE_CODE is 0): the purchase when the user pays, else "user canceled".
	 */
	public synchronized Intent answer(Intent buyScreen) {
		Intent data = new Intent();
		if (!userPays) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return data;
		}
		orders++;
		String token = "token." + orders + "." + buyScreen.getStringExtra("sku");
		try {
			JSONObject purchase = new JSONObject().put("orderId", "GPA.STANDIN-" + orders)
					.put("packageName", buyScreen.getStringExtra("packageName"))
					.put("productId", buyScreen.getStringExtra("sku"))
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", buyScreen.getStringExtra("developerPayload"))
					.put("purchaseToken", token);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		data.putExtra("RESPONSE_CODE", OK);
		ownedByToken.put(token, buyScreen.getStringExtra("sku"));
		return data;
	}

	public static int resultCodeOf(Intent data) {
		return data.getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ownedByToken.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
