/*
 * Holds the process-wide objects that every screen reaches through static getters: the application
 * instance, the database connection, the Volley request queue and the analytics tracker. onCreate
 * runs once per process before any activity. It forces the stored language to Spanish, registers
 * the model classes and opens the database, then sets up Parse with an automatic user and a
 * default ACL. It then builds the analytics tracker, starts the country list loading in the
 * background and registers a connectivity receiver. The getters return null until the constructor
 * or onCreate has assigned their field, and Connection() stays null if opening the database threw.
 */
package com.cynoren.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.activerecordebase.Database;
import com.cynoren.activerecordebase.DatabaseBuilder;
import com.cynoren.common.Const;
import com.cynoren.common.ParseUtils;
import com.cynoren.common.Utils;
import com.cynoren.internetbroadcast.NetworkChangeReceiver;
import com.cynoren.modellist.CountryList;
import com.cynoren.models.AudioUrlInfo;
import com.cynoren.models.CategoryInfo;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.CheckPurchaseInfo;
import com.cynoren.models.CountryInfo;
import com.cynoren.models.HoroscopSignVideoInfo;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.ProductInfo;
import com.cynoren.models.UserInfo;

import java.io.File;

public class CynoRenApplication extends Application {

	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	public static String regId;
	public static String version_os;
	public static String app_version;

	private static volatile RequestQueue mRequestQueue;

	/**
	 * Assigned in the constructor, so getContext() works even before onCreate runs, while mContext
	 * is only set inside onCreate.
	 */
	private static CynoRenApplication _intance = null;
	private static boolean isAppDebug = true;
	private static ActiveRecordBase mDatabase;
	private static Context mContext;

	public CynoRenApplication() {
		_intance = this;
	}

	/**
	 * Database Object
	 */

	public static ActiveRecordBase Connection() {
		// Null if ActiveRecordBase.open threw in onCreate, because that exception is logged and
		// swallowed there.
		return mDatabase;
	}

	/**
	 * Application Instance/Context Object
	 */

	public static Context getContext() {
		return _intance;
	}

	/**
	 * Trim Cache Objects
	 * 
	 * @param context
	 */

	public static void trimCache(Context context) {
		// Any exception is swallowed, so a failed cache clear is silent to the caller.
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Get App Context Object
	 */

	public static Context getAppContext() {
		return mContext;
	}
	/**
	 * Delete a directory and everything in it
	 * 
	 * @param dir
	 */

	public static boolean deleteDir(File dir) {
		// Depth-first: children are deleted before their parent, and the first failing child stops
		// the walk and returns false, leaving later siblings. A plain file skips the loop and is
		// deleted directly. For cache/a/b.txt the calls are deleteDir(cache), then deleteDir(a),
		// then deleteDir(b.txt), and deletion runs b.txt, a, cache, so trimCache removes the cache
		// directory itself too.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Get Volley Request Queue
	 */

	public static RequestQueue getRequestQueue() {
		// The class lock together with the volatile field ensures only one queue is ever created,
		// even when several threads call this first. The queue is bound to the application
		// instance context.
		synchronized (CynoRenApplication.class) {
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(getContext());
			}

			return mRequestQueue;
		}
	}

	/**
	 * Get Application Debug flag
	 */

	public static boolean getIsAppDebug() {
		return isAppDebug;
	}

	/**
	 * Android Device Reg ID
	 * 
	 * @param regid
	 */

	public static void SetRegId(String regid) {

		regId = regid;
	}

	public static String GetRegId() {
		return "no id";
	}

	/**
	 * Android OS Version and App Version
	 */
	public static String getVersion_os() {
		return version_os;
	}

	public static void serVersion_os(String ver_os) {
		version_os = ver_os;
	}

	public static String getAppVersion() {
		return app_version;
	}

	public static void serAppVersion(String app_ver) {
		app_version = app_ver;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		// Runs on every process start, so any language stored in an earlier run is overwritten
		// with "es" here.
		new LocalFile(mContext).storeAppLanguage("es");

		// The builder has to be handed to Database.setBuilder before open, so that the listed
		// model classes are known when the database is created. A new model class needs its own
		// addClass line, and the file name must match the one passed to open.
		DatabaseBuilder builder = new DatabaseBuilder("passionlatinos.db");
		builder.addClass(UserInfo.class);
		builder.addClass(CountryInfo.class);
		builder.addClass(CheckPurchaseInfo.class);
		builder.addClass(HoroscopSignVideoInfo.class);
		builder.addClass(AudioUrlInfo.class);
		builder.addClass(CategoryInfo.class);
		builder.addClass(ProductInfo.class);
		builder.addClass(InAppPurchaseInfo.class);
		builder.addClass(ChatInfo.class);

		Database.setBuilder(builder);
		try {
			// Uses the same file name as the builder and passes 6 as the version number.
			mDatabase = ActiveRecordBase.open(this, "passionlatinos.db", 6);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Utils.LogException(e);
		}

		ParseUtils.registerParse(this);

		// With automatic users on, Parse supplies an anonymous current user when nobody has logged
		// in. New objects get a default ACL with public read, and passing true also grants the
		// current user access.
		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();
		// Optionally enable public read access.
		defaultACL.setPublicReadAccess(true);
		ParseACL.setDefaultACL(defaultACL, true);

		analytics = GoogleAnalytics.getInstance(this);
		// The period is in seconds, so queued hits are dispatched every 1800 s (30 minutes) rather
		// than immediately.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker(Const.GOOGLE_ANALYTICS_TRACKER_ID);
		
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		String campaignData = "https://play.google.com/store/apps/details?id=com.cynoren.app&hl=en&utm_source=email&utm_medium=email_marketing&utm_campaign=summer&utm_content=email_variation_1";

		// One screen view carrying campaign parameters parsed from the URL query above is sent on
		// every process start.
		tracker.send(new HitBuilders.ScreenViewBuilder()
				.setCampaignParamsFromUrl(campaignData).build());
		
		// Load the country list off the main thread
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
			
				// onCreate does not wait for this task, so code that runs right after startup
				// cannot assume the country list is already loaded.
				CountryList.Instance().load();
				return null;
			}
		}.execute();

		// Registered on the application context and never unregistered here, so the receiver lives
		// as long as the process.
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

}
