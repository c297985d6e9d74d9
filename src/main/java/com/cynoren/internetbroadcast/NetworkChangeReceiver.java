/*
 * On each connectivity broadcast, starts SyncHelper's syncing, but only when a network is
 * connected; a broadcast for a lost connection does nothing.
 */
package com.cynoren.internetbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynoren.common.NetworkConnectivity;

/**
 * Sends the purchases stored while offline once the connection is back (registered at start by
 * CynoRenApplication for the connectivity change).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkConnectivity.isConnected()) {
			SyncHelper.Instance().startSyncing();
		}
	}
}
