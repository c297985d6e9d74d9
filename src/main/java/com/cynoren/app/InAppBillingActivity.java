/*
 * Runs one purchase as a chain of callbacks. onCreate binds the billing service.
 * onServiceConnected gets a buy intent for sku and opens the store screen. onActivityResult reads
 * the purchase, consumes one-time items and posts the order. The order callback then calls
 * orderCreated or ends with the error. Every path ends through endWith, or through a plain finish
 * on a token error. Prices is a separate connection that other screens hold only to read prices.
 * Subclasses change itemType or what orderCreated delivers.
 */
package com.cynoren.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cynoren.common.Utils;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.util.IabResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's one Play billing path. Buys the "sku" extra through the billing service (API 3): the
 * store's buy screen, then the order (InAppPurchaseInfo.CreateOrder with "productId" and
 * "section"), then orderCreated, which by default finishes with RESULT_OK. Anything short of a
 * payment shows the store's message and finishes with RESULT_CANCELED. The int extra "type" 2
 * buys a subscription ("subs"), any other a one-time item ("inapp"), which is consumed once paid.
 */
public class InAppBillingActivity extends BaseActionBarActivity {

	static final int API_VERSION = 3;
	static final int REQUEST_BUY = 1001;
	// Response codes of the billing service
	static final int USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;

	/**
	 * These are read once from the launching Intent. Only subclasses use sign_number.
	 */
	protected String sku, productId, section, sign_number;
	private IInAppBillingService mService;
	/**
	 * True only while mServiceConn is bound, so onDestroy unbinds it at most once.
	 */
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		sku = in.getStringExtra("sku");
		productId = in.getStringExtra("productId");
		section = in.getStringExtra("section");
		sign_number = in.getStringExtra("sign_number");
		showProgress();
		try {
			// If bindService returns false or throws, bound stays false and the purchase fails at
			// once with BILLING_UNAVAILABLE.
			bound = bindService(billingIntent(), mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Utils.LogException(e);
		}
		if (!bound) {
			purchaseFailed(BILLING_UNAVAILABLE);
		}
	}

	/** Play billing rejects implicit service intents, so the package is set explicitly. */
	static Intent billingIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	/**
	 * The store's prices of one-time products, by sku, for the screens that offer them; none is
	 * known before the store answers. Bound until unbind().
	 */
	static class Prices implements ServiceConnection {
		private final Context context;
		private final ArrayList<String> skus;
		private final Map<String, String> bySku = new HashMap<String, String>();
		private boolean bound;

		Prices(Context context, String... skus) {
			this.context = context;
			// Copied into an ArrayList because the query bundle's ITEM_ID_LIST takes one.
			this.skus = new ArrayList<String>(Arrays.asList(skus));
			try {
				bound = context.bindService(billingIntent(), this, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Utils.LogException(e);
			}
		}

		/**
		 * Returns null until onServiceConnected has filled the map, and for any sku the store left
		 * out.
		 */
		String get(String sku) {
			return bySku.get(sku);
		}

		void unbind() {
			if (bound) {
				context.unbindService(this);
				bound = false;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			try {
				Bundle details = IInAppBillingService.Stub.asInterface(service).getSkuDetails(API_VERSION,
						context.getPackageName(), "inapp", query);
				// A non-zero response, or an exception during parsing, stops filling the map; any
				// sku not yet stored stays null in get.
				if (details.getInt("RESPONSE_CODE") == 0) {
					for (String detail : details.getStringArrayList("DETAILS_LIST")) {
						JSONObject object = new JSONObject(detail);
						bySku.put(object.getString("productId"), object.getString("price"));
					}
				}
			} catch (Exception e) {
				Utils.LogException(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	protected String itemType() {
		// A missing type counts as 1, so the default is a one-time inapp item.
		return getIntent().getIntExtra("type", 1) == 2 ? "subs" : "inapp";
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			if (mService == null) {
				purchaseFailed(BILLING_UNAVAILABLE);
				return;
			}
			try {
				// productId is passed as the developer payload, which the store returns inside the
				// purchase data.
				Bundle buy = mService.getBuyIntent(API_VERSION, getPackageName(), sku, itemType(), productId);
				int response = buy.getInt("RESPONSE_CODE");
				if (response != 0) {
					purchaseFailed(response);
					return;
				}
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				// The store screen answers in onActivityResult under REQUEST_BUY.
				startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
			} catch (Exception e) {
				Utils.LogException(e);
				purchaseFailed(ERROR);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_BUY) {
			return;
		}
		// No data counts as a user cancel; only response 0 means paid.
		int response = data == null ? USER_CANCELED : data.getIntExtra("RESPONSE_CODE", USER_CANCELED);
		// The activity result must also be OK: a non-OK result with response 0 is still treated as
		// a cancel.
		if (resultCode != RESULT_OK && response == 0) {
			response = USER_CANCELED;
		}
		if (response != 0) {
			purchaseFailed(response);
			return;
		}
		try {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			JSONObject purchase = new JSONObject(json);
			InAppPurchaseInfo info = new InAppPurchaseInfo();
			info.package_name = purchase.getString("packageName");
			// product_id takes the launching extra, not the productId in the store's purchase
			// JSON.
			info.product_id = productId;
			info.purchase_time = purchase.getString("purchaseTime");
			info.purchase_token = purchase.getString("purchaseToken");
			info.developerPayload = purchase.optString("developerPayload");
			info.order_id = purchase.optString("orderId");
			info.type = itemType();
			info.section = section;
			info.dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			info.jsonString = json;
			// One-time items are consumed here, before CreateOrder, so the same product can be
			// bought again. Subscriptions are never consumed.
			if (info.type.equals("inapp")) {
				mService.consumePurchase(API_VERSION, getPackageName(), info.purchase_token);
			}
			// Both callbacks do nothing once the activity is already finishing.
			InAppPurchaseInfo.CreateOrder(new ModelDelegates.LoginDelegate() {
				@Override
				public void LoginDidSuccess() {
					if (!isFinishing()) {
						orderCreated();
					}
				}

				@Override
				public void LoginFailedWithError(String error) {
					if (isFinishing()) {
						return;
					}
					// 1002 is the token error. The shared dialog shows and the activity finishes
					// with no result set, which the caller receives as RESULT_CANCELED with no
					// Intent.
					if (error.equals("1002")) {
						Utils.showErrorDialog(InAppBillingActivity.this);
						finish();
					} else {
						endWith(RESULT_CANCELED, error);
					}
				}
			}, info);
		} catch (Exception e) {
			Utils.LogException(e);
			purchaseFailed(ERROR);
		}
	}

	/** The order is in; subclasses that deliver something after it override this. */
	protected void orderCreated() {
		endWith(RESULT_OK, null);
	}

	protected void purchaseFailed(int response) {
		// The toast text is the message IabResult gives for the response code.
		endWith(RESULT_CANCELED, new IabResult(response, null).getMessage());
	}

	/** Shows the message, if any, and finishes with the result code (and the extras of data). */
	protected void endWith(int resultCode, String message, Intent data) {
		hideProgress();
		if (message != null && message.length() > 0) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		// data may be null; the caller then gets the code without extras.
		setResult(resultCode, data);
		finish();
	}

	protected void endWith(int resultCode, String message) {
		endWith(resultCode, message, null);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		if (bound) {
			unbindService(mServiceConn);
			bound = false;
		}
		super.onDestroy();
	}
}
