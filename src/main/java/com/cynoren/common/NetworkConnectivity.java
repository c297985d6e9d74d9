/*
 * Reports whether a network is connected right now, using the application context so that callers
 * need no activity.
 */
package com.cynoren.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynoren.app.CynoRenApplication;

/**
 * Whether the device has a connected network, from the system's connectivity service.
 */
public class NetworkConnectivity {

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) CynoRenApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active; a network that is still connecting also counts
		// as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
