/*
 * Once the purchase order is created, spends a horoscope credit for sign_number through
 * NetworkLoader. It returns the URL found at data.result.horoscope.audio in the response. Every
 * failure finishes with RESULT_CANCELED and a message, except a token error, which shows the
 * shared dialog and finishes with no result set.
 */
package com.cynoren.app;

import android.content.Intent;

import com.cynoren.Interface.DownloadResponse;
import com.cynoren.Interface.NetworkLoader;
import com.cynoren.common.Const;
import com.cynoren.common.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Buys a horoscope product for "sign_number", then spends the credit it gives on that sign's
 * horoscope and returns RESULT_OK with its "audio" URL (HoroscopeSignDetailActivity, request 400).
 */
public class InAppHoroscopeAudio extends InAppBillingActivity implements DownloadResponse {

	@Override
	protected void orderCreated() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("function", Const.USE_CREDIT_HOROSCOPE);
		map.put("sign", sign_number);
		// The request answers through this class's DownloadResponse methods.
		new NetworkLoader(this, map, this).requestForDownload(Const.USER_SERVICE);
	}

	@Override
	public void successResponse(String response) {
		try {
			// A missing key anywhere on the path data.result.horoscope.audio throws, which ends
			// the activity with the common error.
			JSONObject result = new JSONObject(response).getJSONObject("data").getJSONObject("result");
			Intent data = new Intent();
			data.putExtra("audio", result.getJSONObject("horoscope").getString("audio"));
			endWith(RESULT_OK, null, data);
		} catch (Exception e) {
			Utils.LogException(e);
			endWith(RESULT_CANCELED, getString(R.string.common_error));
		}
	}

	@Override
	public void errorResponse(String msg) {
		endWith(RESULT_CANCELED, msg);
	}

	@Override
	public void tokenError() {
		Utils.showErrorDialog(this);
		finish();
	}

	@Override
	public void purchasesError() {
		endWith(RESULT_CANCELED, getString(R.string.common_error));
	}
}
