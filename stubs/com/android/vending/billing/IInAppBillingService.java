// Stand-in for Play billing's AIDL interface com.android.vending.billing.IInAppBillingService (API 3 calls the app makes; local binder only).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** RESPONSE_CODE and DETAILS_LIST (JSON: productId, type, price, price_currency_code) for ITEM_ID_LIST. */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** RESPONSE_CODE and, when 0, BUY_INTENT: the store's purchase screen as a PendingIntent. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Gives up an owned one-time item so that it can be bought again; returns a response code. */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder of this process; null when there is none. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from another process gives null here, unlike a generated AIDL stub, which
			// wraps such a binder in a proxy that forwards calls.
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
