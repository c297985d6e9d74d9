package com.cynoren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.android.volley.RequestQueue;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.webapi.WebApiStandIn;

import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Boots the app from its manifest under Robolectric against the web API stand-in on 127.0.0.1.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Starts the stand-in once per JVM, before any sandbox loads Const (the Application reads it at start). */
	public static class Runner extends RobolectricTestRunner {
		/**
		 * Runs once for each test class. The property check means only the first runner in the JVM
		 * starts a server, and every class shares it.
		 */
		public Runner(Class<?> testClass) throws Exception {
			super(testClass);
			if (System.getProperty("cynoren.api.url") == null) {
				System.setProperty("cynoren.api.url", WebApiStandIn.start());
			}
		}
	}

	/**
	 * Counter mixed into generated emails, so two registrations in the same nanosecond still
	 * differ.
	 */
	private static int users;
	/**
	 * The last failure message from loginAs or registerNewUser. The helpers never clear it.
	 */
	protected String error;
	/** Play store stand-in bound for the billing intent; unpaid until a test calls store.setUserPays(true). */
	protected PlayStoreStandIn store;

	@Before
	public void registerPlayStore() {
		store = new PlayStoreStandIn(RuntimeEnvironment.getApplication());
		// Robolectric hands store over as the bound service to any bindService call for the
		// billing action in the store's package.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
	}

	/**
	 * The host starts Parse again for the next test's Application, and Volley's queue goes with the
	 * test: a delivery that its ended looper dropped would hold that URL's later requests forever.
	 */
	@After
	public void resetParseAndRequestQueue() throws Exception {
		// mRequestQueue is a private static. It is stopped and then set to null, so no later test
		// uses this queue.
		Field requests = CynoRenApplication.class.getDeclaredField("mRequestQueue");
		requests.setAccessible(true);
		if (requests.get(null) != null)
			((RequestQueue) requests.get(null)).stop();
		requests.set(null, null);
		// Its offline queue's own teardown needs a connectivity listener that never came up here.
		Field queue = Parse.class.getDeclaredField("eventuallyQueue");
		queue.setAccessible(true);
		queue.set(null, null);
		// Parse.destroy is private and is invoked by reflection, so Parse can be initialized again
		// by the next Application.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** The store's buy screen answers the purchase that a billing screen started. */
	protected void answerBuyScreen(Activity buying) {
		// The billing screen starts the buy screen through an IntentSender after its own async
		// work, so the helper waits until one is recorded.
		waitUntil(() -> shadowOf(buying).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest r = shadowOf(buying).getLastIntentSenderRequest();
		// Unwraps the intent behind the pending intent, lets the store compute the reply, and
		// derives the result code from that reply.
		Intent data = store.answer(shadowOf(((RoboIntentSender) r.intentSender).getPendingIntent()).getSavedIntent());
		// Delivered with the request code the billing screen used, so its onActivityResult matches
		// the purchase.
		shadowOf(buying).callOnActivityResult(r.requestCode, PlayStoreStandIn.resultCodeOf(data), data);
	}

	/** Picks the option of the purchase dialog that caller opened; the store's buy screen that follows answers. */
	protected <T extends Activity> T buy(Activity caller, Activity dialog, int option, Class<T> billing) {
		// The click makes the dialog set its result and finish. returnResult then gives that
		// result to caller, which is expected to start the billing screen.
		dialog.findViewById(option).performClick();
		returnResult(caller, dialog);
		T buying = startedForResult(caller, billing);
		answerBuyScreen(buying);
		// Returns only after the billing screen has handled the answer and finished.
		waitUntil(buying::isFinishing);
		return buying;
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	protected static void waitUntil(BooleanSupplier cond) {
		// Deadline of 10000 ms. Each round idles the main looper first, so work that background
		// threads posted, such as Volley deliveries, runs before cond is checked.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				// A short pause gives background threads time to post before the next round.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and is reported as a timeout.
				break;
			}
		}
		fail("timed out");
	}

	protected UserInfo loginAs(String email, String password) {
		// A one-element array lets the anonymous delegate flag completion.
		final boolean[] done = new boolean[1];
		LoginInfo.Instance().doLogin(new ModelDelegates.LoginDelegate() {
			@Override
			public void LoginDidSuccess() {
				done[0] = true;
			}

			@Override
			public void LoginFailedWithError(String errormessage) {
				// A failure also ends the wait, and its message is kept in error for the caller.
				error = errormessage;
				done[0] = true;
			}
		}, email, password, "");
		waitUntil(() -> done[0]);
		return UserInfo.getUserInfo();
	}

	/** A new user with fresh credits, stored as the app's user. */
	protected UserInfo registerNewUser() {
		final boolean[] done = new boolean[1];
		LoginInfo.Instance().doRegister(new ModelDelegates.RegisterDelegate() {
			@Override
			public void RegisterDidSuccess() {
				done[0] = true;
			}

			@Override
			public void RegisterFailedWithError(String errormessage) {
				error = errormessage;
				done[0] = true;
			}
		}, "Test", "User", "user" + System.nanoTime() + "-" + (users++) + "@example.com", "secret", 1, 2, 1990, "1");
		waitUntil(() -> done[0]);
		UserInfo info = UserInfo.getUserInfo();
		// If no user was stored, the registration's failure message becomes the assertion text.
		assertNotNull(error, info);
		return info;
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) CynoRenApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online installs a connected Wi-Fi network. Offline sets no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Builds the next activity of that class that the app started (others, the store's buy screen among them, are passed over). */
	protected static <T extends Activity> T started(Class<T> cls) {
		waitUntil(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			// Intents for other activities are consumed and dropped, so they cannot be matched
			// later. A null next intent keeps the wait going.
			while (i != null && !new ComponentName(RuntimeEnvironment.getApplication(), cls).equals(i.getComponent())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			}
			return i != null;
		});
		// Takes the matched intent off the queue and builds the activity from it.
		return Robolectric.buildActivity(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Builds the next activity of that class that caller started for a result (others, the store's buy screen among them, are passed over). */
	protected static <T extends Activity> T startedForResult(Activity caller, Class<T> cls) {
		waitUntil(() -> {
			ShadowActivity.IntentForResult i = shadowOf(caller).peekNextStartedActivityForResult();
			// Started-for-result intents for other activities are consumed and dropped in the same
			// way.
			while (i != null && !new ComponentName(caller, cls).equals(i.intent.getComponent())) {
				shadowOf(caller).getNextStartedActivityForResult();
				i = shadowOf(caller).peekNextStartedActivityForResult();
			}
			return i != null;
		});
		return Robolectric.buildActivity(cls, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands the finished callee's result back to its caller. */
	protected static void returnResult(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// Replays the callee's result code and data to caller. Passing the callee's own starting
		// intent lets Robolectric find the request code caller used.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		// A condition that is true at once just idles the main looper one time, so caller's result
		// handling runs.
		waitUntil(() -> true);
	}
}
