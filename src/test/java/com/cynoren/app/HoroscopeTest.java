/*
 * Robolectric tests that drive the horoscope screens as a user would: each starts from a newly
 * registered user, clicks through home, sign picker and sign detail, and follows purchases through
 * the result codes handed back with returnResult. The shop's answer is switched with
 * store.setUserPays and the network with setOnline, each before the tap that needs it. Every
 * MediaPlayer the app creates is collected in players, and the newest one is taken as the listen
 * screen's player.
 */
package com.cynoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynoren.common.Const;
import com.cynoren.models.InAppPurchaseInfo;
import com.cynoren.models.UserInfo;
import com.cynoren.util.IabResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Sign picker, sign detail, credit or Play purchase of the day's audio (offline: sent on reconnect), listen screen. */
public class HoroscopeTest extends AppTestBase {
	/**
	 * Filled by the create listener in recordPlayers, so its last entry is the player the screen
	 * opened most recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		// Every data source gets 60000 ms of duration and no preparation delay, so the shadow can
		// prepare whatever URL the listen screen sets and playback starts without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void noStoredUserSendsThePickerToTheEntryScreen() {
		HoroscopeSignsActivity picker = Robolectric.buildActivity(HoroscopeSignsActivity.class).setup().get();
		// With no user stored, the picker closes itself at once and hands over to the login
		// screen.
		assertTrue(picker.isFinishing());
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	public void offlinePurchaseIsSentOnReconnectAndItsCreditOpensTheListenScreen() {
		registerNewUser();
		HoroscopeSignDetailActivity detail = openSign("0");
		ImageView sign = detail.findViewById(R.id.imvselectedsign);
		// Sign tag "0" shows the Aries audio artwork, which is why the later URLs must name aries.
		assertEquals(R.drawable.aries_audio, shadowOf(sign.getDrawable()).getCreatedFromResId());

		// Paid while offline: the order is kept unsent and no audio comes.
		store.setUserPays(true);
		HoroscopeMembershipDialogActivity options = membershipOptions(detail);
		// Going offline after the options open but before the tap means only the sending of the
		// paid order is affected.
		setOnline(false);
		InAppHoroscopeAudio buying = buy(detail, options, R.id.rl1, InAppHoroscopeAudio.class);
		// Paid but not sent, the buying screen still reports cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buying).getResultCode());
		returnResult(detail, buying);
		int unsent = InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id;
		// A negative transaction id marks the stored order as not yet sent.
		assertTrue(unsent < 0);
		connectivityChanged();
		// A connectivity broadcast while still offline must leave the order as it was.
		assertEquals(unsent, InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id);
		setOnline(true);
		connectivityChanged();
		// Back online, the broadcast makes the app send the order, which then holds id 1; the size
		// check shows the order was updated in place rather than stored twice.
		waitUntil(() -> InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0).transaction_id == 1);
		assertEquals(1, InAppPurchaseInfo.getAllInAppPurchaseDetail().size());

		detail.findViewById(R.id.rlTodaylisten).performClick();
		// Now that a credit exists, the same tile opens the spend dialog instead of the membership
		// options.
		BuyTodayHoroscopeDialougActivity dialog = startedForResult(detail, BuyTodayHoroscopeDialougActivity.class);
		assertEquals("1", text(dialog, R.id.txtAvailableCredits));
		dialog.findViewById(R.id.btnYes).performClick();
		returnResult(detail, dialog);
		ListenAudioActivity listen = started(ListenAudioActivity.class);
		String audio = listen.getIntent().getStringExtra("audio");
		// The message argument puts the actual URL into the failure report.
		assertTrue(audio, audio.startsWith(Const.URL + "audio/") && audio.contains("/aries_"));

		MediaPlayer player = players.get(players.size() - 1);
		waitUntil(player::isPlaying);
		// Compared through DataSource because the shadow records the source in that form, not as
		// the raw string.
		assertEquals(DataSource.toDataSource(audio), shadowOf(player).getDataSource());
		listen.findViewById(R.id.btnPause).performClick();
		assertFalse(player.isPlaying());
		// The position is put at 5000 ms so that Rewind has room to move back; Rewind must also
		// resume playback after the pause.
		shadowOf(player).setCurrentPosition(5000);
		listen.findViewById(R.id.btn_Rewind).performClick();
		assertTrue(player.isPlaying());
		waitUntil(() -> player.getCurrentPosition() < 5000);
		((AudioManager) listen.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// Music volume was set to 0 just above, so Play must warn with the volume toast.
		listen.findViewById(R.id.btnPlay).performClick();
		assertEquals(listen.getString(R.string.volume_msg), ShadowToast.getTextOfLatestToast());

		// The stand-in's banners open Compatibility, Predictions or Ask Me, only when online.
		setOnline(false);
		// Offline, a banner tap only shows the network error toast and starts nothing.
		listen.findViewById(R.id.imgAd).performClick();
		assertEquals(listen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		setOnline(true);
		listen.findViewById(R.id.imgAd).performClick();
		// Read from the application's shadow, which records starts from any context, since the
		// test does not fix which of the three sections the banner opens.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(Arrays.asList(CompatibilityActivity.class.getName(), PredicitionSignsActivity.class.getName(),
				AskMeActivity.class.getName()).contains(next.getComponent().getClassName()));
	}

	@Test
	public void withoutCreditThePurchaseStopsUnpaidAndGivesTheAudioOnlyWhenTheStorePays() {
		registerNewUser();
		HoroscopeSignDetailActivity detail = openSign("0");

		// The store still answers unpaid here, because setUserPays(true) comes only later.
		InAppHoroscopeAudio buying = buy(detail, membershipOptions(detail), R.id.rl1, InAppHoroscopeAudio.class);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buying).getResultCode());
		// Compared with the message IabResult builds for response 1, so the check follows that
		// class's wording instead of copying it.
		assertEquals(new IabResult(1, null).getMessage(), ShadowToast.getTextOfLatestToast());
		returnResult(detail, buying);
		// An unpaid purchase keeps the detail open and stores no order.
		assertFalse(detail.isFinishing());
		assertTrue(InAppPurchaseInfo.getAllInAppPurchaseDetail().isEmpty());

		store.setUserPays(true);
		buying = buy(detail, membershipOptions(detail), R.id.rl1, InAppHoroscopeAudio.class);
		assertEquals(Activity.RESULT_OK, shadowOf(buying).getResultCode());
		returnResult(detail, buying);
		// A paid, online purchase closes the detail and goes straight to the listen screen, with
		// no credit dialog in between.
		assertTrue(detail.isFinishing());
		String audio = started(ListenAudioActivity.class).getIntent().getStringExtra("audio");
		assertTrue(audio, audio.contains("/aries_"));
		InAppPurchaseInfo order = InAppPurchaseInfo.getAllInAppPurchaseDetail().get(0);
		assertEquals("today_horoscope", order.product_id);
		// Sent at once, the order has the positive id and never the negative unsent mark.
		assertEquals(1, order.transaction_id);
	}

	@Test
	public void listenScreenLeftWhileLoadingPlaysOnReturnAndReleasesItsPlayer() {
		// No content file is stored, so the screen has no banner to show.
		PausedExecutorService loading = new PausedExecutorService();
		// Every AsyncTask now queues on loading and runs only at runAll, so the test decides
		// whether the load finishes while the screen is paused or while it is resumed.
		ShadowPausedAsyncTask.overrideExecutor(loading);
		Intent aries = new Intent().putExtra("audio", Const.URL + "audio/aries.mp3").putExtra("sign_number", "0");
		ActivityController<ListenAudioActivity> listen = Robolectric.buildActivity(ListenAudioActivity.class, aries).setup();
		MediaPlayer player = players.get(players.size() - 1);
		listen.pause();
		loading.runAll();
		waitUntil(() -> true);
		// The load finished while the screen was paused, so the player must stay silent.
		assertFalse(player.isPlaying());
		// Resuming after a load that finished while paused must start playback; runAll also covers
		// any task the resume queues.
		listen.resume();
		loading.runAll();
		waitUntil(player::isPlaying);
		listen.pause().stop().destroy();
		// END is the shadow's state after release(), so destroying the screen must release its
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void birthdayListenOpensTheUsersSign() {
		UserInfo user = registerNewUser();
		BirthdayDialog birthday = Robolectric.buildActivity(BirthdayDialog.class, new Intent().putExtra("type", 1)).setup().get();
		// Listen() is called directly rather than through a view click.
		birthday.Listen();
		waitUntil(birthday::isFinishing);
		HoroscopeSignDetailActivity detail = started(HoroscopeSignDetailActivity.class);
		// The extra is a string, so the stored user's int sign is compared as text.
		assertEquals(String.valueOf(user.sign), detail.getIntent().getStringExtra("sign_number"));
	}

	/** The system's connectivity change, as the app's start registered for it. */
	private static void connectivityChanged() {
		// Delivered to whatever receiver the app registered for CONNECTIVITY_ACTION; the wait with
		// an always-true condition follows so that callers check only after the delivery.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> true);
	}

	/** Home -> horoscope tile -> sign picker -> the sign's detail, with the store's prices in. */
	private HoroscopeSignDetailActivity openSign(String sign) {
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// The tile may not be in the layout at once, so the click waits for it.
		waitUntil(() -> home.findViewById(R.id.rlListenhoroscope) != null);
		home.findViewById(R.id.rlListenhoroscope).performClick();
		HoroscopeSignsActivity picker = started(HoroscopeSignsActivity.class);
		// Signs are found by their string tag; findViewWithTag compares with equals, so the caller
		// must pass the same text, such as "0".
		picker.getWindow().getDecorView().findViewWithTag(sign).performClick();
		HoroscopeSignDetailActivity detail = started(HoroscopeSignDetailActivity.class);
		waitUntil(() -> true);
		return detail;
	}

	private HoroscopeMembershipDialogActivity membershipOptions(HoroscopeSignDetailActivity detail) {
		// With no credit, this tile opens the membership options for result; both callers use it
		// before any credit exists.
		detail.findViewById(R.id.rlTodaylisten).performClick();
		return startedForResult(detail, HoroscopeMembershipDialogActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
