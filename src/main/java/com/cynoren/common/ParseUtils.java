/*
 * Static helpers around the Parse SDK. They check that the app and client ids in Const are set,
 * and initialize Parse with those ids. They save the current installation, subscribe it to a push
 * channel, and later attach user id and sign fields to that installation. Every save runs in the
 * background and only logs its outcome.
 */
package com.cynoren.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class ParseUtils {
	private static String TAG = ParseUtils.class.getSimpleName();

	/**
	 * Finishes the screen when either id is empty; the context is cast to Activity, so callers
	 * must pass an Activity.
	 */
	public static void varifyParseConfiguration(Context context) {
		if (TextUtils.isEmpty(Const.PARSE_APP_ID) || TextUtils.isEmpty(Const.PARSE_CLIENT_ID)) {
			Toast.makeText(context, "pleae configure your parse Application ID", Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		}
	}

	public static void registerParse(Context context) {
		Parse.initialize(context, Const.PARSE_APP_ID, Const.PARSE_CLIENT_ID);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// The callback logs the success text or the exception message, both at error level.
		ParsePush.subscribeInBackground(Const.PARSE_CHANNEL, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				Log.e(TAG, e == null ? "Successfully subscribed to Parse" : e.getMessage());
			}
		});
	}

	/**
	 * The fields are stored on the same installation that registerParse saved.
	 */
	public static void subscribeUserWithParse(int user_id, int sign) {
		final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("user_id", user_id);
		installation.put("sign", sign);
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Log.d(TAG, "successully update data");
				} else {
					Log.e(TAG, e.getMessage());
				}
			}
		});
	}
}
