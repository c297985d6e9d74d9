/*
 * Static helpers shared across screens: debug-only logging, analytics screen hits, device
 * identifiers, MD5, and mapping sign numbers to names, images and SKUs. It also holds the
 * token-error path, where showErrorDialog opens a dialog and logOut ends the session whatever the
 * server answers. The sign helpers all go through signIndex, so an unparsable or out-of-range
 * number gives an empty name rather than an exception.
 */
package com.cynoren.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cynoren.app.AllErrorDialog;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.app.LoginActivity;
import com.cynoren.app.R;
import com.cynoren.models.LogoutInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging, analytics screens, device ids, sign lookups and the token-error / logout path.
 * Sign numbers are "0".."11" in Const.HoroscopSigns order.
 */
public class Utils {
	private static final String TAG = "CynoRen";
	private static final Random random = new Random();
	/**
	 * Group 1 takes the characters after "v=", "youtu.be/", "/embed/" or "/v/" up to the next ?,
	 * &, # or /; a query of ?v=abc&t=5 gives abc.
	 */
	private static final Pattern YOUTUBE_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/)([^?&#/]+)");
	private static volatile Utils _instance = null;

	public static Utils Instance() {
		if (_instance == null) {
			synchronized (Utils.class) {
				_instance = new Utils();
			}
		}
		return _instance;
	}

	public static void LogInfo(String msg) {
		// Info lines are written only while the app reports debug mode; the "" + prefix turns a
		// null message into the text "null".
		if (CynoRenApplication.getIsAppDebug())
			Log.i(TAG, "" + msg);
	}

	public static void LogException(Exception e) {
		Log.e(TAG, "" + e.getMessage(), e);
	}

	public static void StartScreenTracker(Context context, String screen) {
		Tracker tracker = CynoRenApplication.tracker;
		if (tracker != null) {
			tracker.setScreenName(screen);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/** Later hits are no longer counted for the screen that has stopped. */
	public static void StopScreenTracker(Context context, String screen) {
		Tracker tracker = CynoRenApplication.tracker;
		if (tracker != null)
			tracker.setScreenName(null);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			LogException(e);
			return "";
		}
	}

	public static String getDevice_name() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDevice_id() {
		String id = Settings.Secure.getString(CynoRenApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** "" where the device refuses the IMEI to this app. */
	public static String getIMEINO(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** Always below 0: stored orders with transaction_id < 0 are sent again by SyncHelper. */
	public static int getRandomInt() {
		// nextInt gives 0 to Integer.MAX_VALUE - 1, so the result runs from -1 (for 0) down to
		// -2147483647 and never overflows or reaches 0.
		return -1 - random.nextInt(Integer.MAX_VALUE);
	}

	public static int getRandomByBannerSize(int size) {
		// Gives 0 to size - 1, an index into a list of that size; size must be positive.
		return random.nextInt(size);
	}

	/** "0" gives "Aries"; a number outside 0..11 (12 = unknown sign) gives "". */
	public static String getSignByNumber(String number) {
		int n = signIndex(number);
		return n < 0 ? "" : Const.HoroscopSigns.values()[n].name();
	}

	/** The sign's name in the app's language (R.array.all_signs). */
	public static String getLanguageSignByNumber(String number) {
		int n = signIndex(number);
		// The array must list the signs in the enum's order and hold at least twelve entries.
		return n < 0 ? "" : CynoRenApplication.getAppContext().getResources().getStringArray(R.array.all_signs)[n];
	}

	/** Drawable name of the sign, "0" gives "aries". */
	public static String getSignImageByNumber(String number) {
		return getSignByNumber(number).toLowerCase(Locale.US);
	}

	public static String getImageResourceName(int sign) {
		return getSignImageByNumber(String.valueOf(sign));
	}

	/** The sign name without accents, as the store's product titles have it ("Géminis" -> "Geminis"). */
	public static String convertSignForGoogle(String sign) {
		// NFD splits an accented letter into its base letter and a combining mark, and \p{M}
		// removes the marks.
		return Normalizer.normalize(sign, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static String getMonthlySkuByNumber(String number) {
		// "3" gives "monthly_cancer"; an unknown number gives just "monthly_".
		return "monthly_" + getSignImageByNumber(number);
	}

	public static String getWeeklySkuByNumber(String number) {
		return "weekly_" + getSignImageByNumber(number);
	}

	/** Token error (1002): the error dialog whose button logs the user out. */
	public static void showErrorDialog(Activity activity) {
		Intent i = new Intent(activity, AllErrorDialog.class);
		i.putExtra("error", activity.getResources().getString(R.string.login_token_error));
		i.putExtra("title", activity.getResources().getString(R.string.app_name));
		i.putExtra("logout", true);
		activity.startActivity(i);
	}

	/**
	 * Calls the logout service, removes the stored user and opens the entry screen in a new task.
	 * A refused logout (e.g. the token is no longer valid) ends the same way.
	 */
	public static void logOut(final Activity activity) {
		LogoutInfo.Instance().dologout(new ModelDelegates.UniversalDelegate() {
			@Override
			public void CallDidSuccess(ServiceResponse res) {
				toEntryScreen(activity);
			}

			@Override
			public void CallFailedWithError(String errormessage) {
				toEntryScreen(activity);
			}
		});
	}

	private static void toEntryScreen(Activity activity) {
		UserInfo.DeleteUser();
		Intent login = new Intent(activity, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK drops every activity of the task, so Back from the entry screen
		// cannot return to a signed-in screen.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(login);
		activity.finish();
	}

	private static int signIndex(String number) {
		try {
			// Surrounding spaces are trimmed. A null or non-numeric string throws inside the try
			// and becomes -1, as does anything outside 0..11: " 3 " gives 3, while "12" and "x"
			// give -1.
			int n = Integer.parseInt(number.trim());
			return n >= 0 && n < Const.HoroscopSigns.values().length ? n : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * ["a","b"] joined with ", " gives "a, b"; an empty list gives "". This is an instance method,
	 * reached through Instance().
	 */
	public String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/** The video id of a YouTube watch, short or embed URL; null when there is none. */
	public String getVideoIdFromYoutubeUrl(String url) {
		Matcher m = YOUTUBE_ID.matcher(url);
		return m.find() ? m.group(1) : null;
	}
}
