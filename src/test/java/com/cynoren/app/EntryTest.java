/*
 * Walks the entry flows against the test web API: the login screen's field checks and server
 * errors, sign-up with an age check, the language toggle, and the Facebook, Google and token
 * logins through LoginInfo's delegate. The home tests cover what DrawerActivity does with the
 * content file. Offline it only toasts, online it stores the file and shows its slideshow and
 * sections, and hand-written files with one ad, two sections or no slideshow must still work. The
 * local started helper asserts that the very next started intent has the given class, unlike the
 * inherited one, which skips others.
 */
package com.cynoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Const;
import com.cynoren.models.LoginInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.parse.ParseInstallation;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Entry screen, login, sign-up, home and the id and token logins. */
public class EntryTest extends AppTestBase {

	@Test
	public void loginRefusesEmptyFieldsShowsServerMessageThenOpensHome() {
		LoginActivity entry = Robolectric.buildActivity(LoginActivity.class).setup().get();
		entry.findViewById(R.id.rlLogin).performClick();
		// open checks that the intent targets RegisterActivity before building it.
		RegisterActivity login = open(RegisterActivity.class, shadowOf(entry).getNextStartedActivity());
		EditText email = login.findViewById(R.id.edtUserName), password = login.findViewById(R.id.edtPassword);

		// With an empty email, only the email field gets an error.
		login.findViewById(R.id.btnLogin).performClick();
		assertNotNull(email.getError());
		email.setText("ana@example.com");
		// With an email but no password, the password field errs. Neither refused click has
		// started any screen.
		login.findViewById(R.id.btnLogin).performClick();
		assertNotNull(password.getError());
		assertNull(shadowOf(login).getNextStartedActivity());

		// A wrong password reaches the server, whose message comes back in the error screen's
		// "error" extra and stores no user.
		password.setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		Intent error = started(login, AllErrorDialog.class);
		assertEquals("Correo o contraseña incorrectos.", error.getStringExtra("error"));
		assertNull(UserInfo.getUserInfo());

		// The right password replaces the login screen with home and stores the user with that
		// email.
		password.setText("secret");
		login.findViewById(R.id.btnLogin).performClick();
		DrawerActivity home = open(DrawerActivity.class, started(login, DrawerActivity.class));
		assertTrue(login.isFinishing());
		UserInfo user = UserInfo.getUserInfo();
		assertEquals("ana@example.com", user.email);

		// Home tells Parse the user and sign, and shows the slideshow's and the grid's images from the web API.
		assertFalse(home.isFinishing());
		// Home must report the user's id and sign to the Parse installation.
		assertEquals(user.id, ParseInstallation.getCurrentInstallation().getInt("user_id"));
		assertEquals(user.sign, ParseInstallation.getCurrentInstallation().getInt("sign"));
		// Waits for bitmaps of 480 and 120 pixels wide, the widths these tests expect of the
		// served slideshow and section images. A drawable that is not a bitmap counts as 0 and
		// keeps the wait going.
		waitUntil(() -> width(home.findViewById(R.id.imgwelcome)) == 480);
		GridView grid = home.findViewById(R.id.gridview);
		waitUntil(() -> width(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgSection)) == 120);
	}

	/** Width of the image shown, 0 for one that is not a bitmap. */
	private static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void homeFetchesContentFileShowsSlideshowAndRoutesSectionTaps() {
		loginAs("ana@example.com", "secret");
		// Offline, home must only toast the network error and write no content file.
		setOnline(false);
		Robolectric.buildActivity(DrawerActivity.class).setup();
		assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new LocalFile(CynoRenApplication.getAppContext()).isAddedLocalFile());

		setOnline(true);
		// Back online, a new home fetches and stores the content file with the date it carries,
		// and its grid shows nine sections.
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.gridview) != null);
		assertEquals("2025-01-01", new LocalFile(home).getDateTime());
		GridView grid = home.findViewById(R.id.gridview);
		assertEquals(9, grid.getAdapter().getCount());

		// The slideshow's first tick shows the second ad (tarot) and makes it tappable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		home.findViewById(R.id.imgwelcome).performClick();
		started(home, TarotSignActivity.class);

		// Position 3 shows the sixth section (mirrored rows): linea_cautivadora.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.llMain).performClick();
		assertEquals(Const.SECTION_LINEA_CAUTIVADORA, started(home, WebviewActivity.class).getStringExtra("section"));
		// With the network gone again, the same tap starts nothing and toasts the network error
		// instead.
		setOnline(false);
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.llMain).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeWithOneAdTwoSectionsAndNoBannerOrWithoutAdsStillWorks() throws Exception {
		loginAs("ana@example.com", "secret");
		// One tarot ad and two sections, messages and askme, all pointing at img/none.png.
		JSONObject welcome = new JSONObject().put("slideshow", new JSONArray().put(new JSONObject().put("type", "tarot")
				.put("image", Const.URL + "img/none.png"))).put("sections", new JSONArray().put(section("messages")).put(section("askme")));
		// Written before home is built, so home finds this file on start.
		storeContent(welcome);
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.gridview) != null);
		// The single ad stays on each tick and opens its section.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		home.findViewById(R.id.imgwelcome).performClick();
		started(home, TarotSignActivity.class);
		// Two sections are not mirrored; the messages page opens with no banner stored.
		GridView grid = home.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.llMain).performClick();
		WebviewActivity web = open(WebviewActivity.class, started(home, WebviewActivity.class));
		// The messages page must show its message layout even though no banner is stored.
		assertEquals(View.VISIBLE, web.findViewById(R.id.rlForMessage).getVisibility());

		// Dropping the slideshow key checks that home copes with no ads at all and still shows
		// both sections.
		welcome.remove("slideshow");
		storeContent(welcome);
		DrawerActivity noAds = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitUntil(() -> noAds.findViewById(R.id.gridview) != null);
		assertEquals(2, ((GridView) noAds.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	private static JSONObject section(String type) throws Exception {
		// Keys match what SectionInfo holds: type, image and text. The text is the type name.
		return new JSONObject().put("type", type).put("image", Const.URL + "img/none.png").put("text", type);
	}

	private static void storeContent(JSONObject welcome) throws Exception {
		JSONObject lang = new JSONObject().put("welcome", welcome);
		// The same welcome object goes under both language keys, so the result does not depend on
		// the app language.
		new LocalFile(CynoRenApplication.getAppContext()).addJSONFile(new JSONObject().put("es", lang).put("en", lang).toString(), "2025-01-01");
	}

	@Test
	public void signUpRefusesMinorThenStoresNewUserAndOpensHome() {
		LoginActivity entry = Robolectric.buildActivity(LoginActivity.class).setup().get();
		entry.findViewById(R.id.rlRegister).performClick();
		RegisterWithEmailActivity signUp = open(RegisterWithEmailActivity.class, shadowOf(entry).getNextStartedActivity());
		// The country spinner fills once countries arrive from the server, so the test waits for
		// its first item.
		Spinner country = (Spinner) signUp.getWindow().getDecorView().findViewWithTag("country");
		waitUntil(() -> country.getAdapter() != null && country.getAdapter().getCount() > 0);
		String email = "new" + System.nanoTime() + "@example.com";
		((EditText) signUp.getWindow().getDecorView().findViewWithTag("first_name")).setText("Eva");
		((EditText) signUp.getWindow().getDecorView().findViewWithTag("last_name")).setText("Luna");
		((EditText) signUp.findViewById(R.id.edtUserName)).setText(email);
		EditText password = signUp.findViewById(R.id.edtPassword);

		// With no password set, registering must only flag the password field.
		signUp.findViewById(R.id.btnRegister).performClick();
		assertNotNull(password.getError());
		password.setText("pw");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// January 15 of the year 17 years back is always under 18, so the server must not be
		// reached and no user stored.
		pickBirthday(signUp, year - 17);
		signUp.findViewById(R.id.btnRegister).performClick();
		assertEquals(text(R.string.register_age_dialog), started(signUp, AllErrorDialog.class).getStringExtra("error"));
		assertNull(UserInfo.getUserInfo());

		// Thirty years back passes the age check, and the new user is stored with the typed email
		// and first name.
		pickBirthday(signUp, year - 30);
		signUp.findViewById(R.id.btnRegister).performClick();
		started(signUp, DrawerActivity.class);
		assertEquals(email, UserInfo.getUserInfo().email);
		assertEquals("Eva", UserInfo.getUserInfo().first_name);
	}

	@Test
	public void languageToggleSwitchesEntryTextsBothWays() {
		LoginActivity entry = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String spanish = ((TextView) entry.findViewById(R.id.txtAppLang)).getText().toString();
		// Tapping the language text must switch the resources to English and change that text.
		entry.findViewById(R.id.txtAppLang).performClick();
		assertEquals("en", entry.getResources().getString(R.string.language_value));
		assertNotEquals(spanish, ((TextView) entry.findViewById(R.id.txtAppLang)).getText().toString());
		// The surrounding row toggles back: LocalFile records "es" and the original Spanish text
		// returns.
		entry.findViewById(R.id.rlAppLang).performClick();
		assertEquals("es", new LocalFile(entry).getAppLanguage());
		assertEquals(spanish, ((TextView) entry.findViewById(R.id.txtAppLang)).getText().toString());
	}

	@Test
	public void facebookGoogleAndTokenLoginsStoreTheUser() throws Exception {
		Result r = new Result();
		// A Facebook login with an unknown email must store that user with has_facebook set and no
		// error.
		LoginInfo.Instance().loginWithFacebook(r, "fb@example.com", "fb-1");
		waitUntil(() -> r.done);
		assertNull(r.error);
		UserInfo fb = UserInfo.getUserInfo();
		assertEquals("fb@example.com", fb.email);
		assertTrue(fb.has_facebook);

		// done is reset before each reuse of r, or the next wait would return at once.
		r.done = false;
		// A Google login with another email must store a different user.
		LoginInfo.Instance().loginWithGoogle(r, "ana@example.com", "access", "g-1");
		waitUntil(() -> r.done);
		UserInfo ana = UserInfo.getUserInfo();
		assertEquals("ana@example.com", ana.email);
		assertNotEquals(fb.id, ana.id);

		r.done = false;
		// A token login with the stored token must keep the same id and token.
		LoginInfo.Instance().doLogin_token(r);
		waitUntil(() -> r.done);
		assertNull(r.error);
		assertEquals(ana.token, UserInfo.getUserInfo().token);
		assertEquals(ana.id, UserInfo.getUserInfo().id);

		// A token the server does not know is refused with its message.
		r.done = false;
		UserInfo stored = UserInfo.getUserInfo();
		stored.token = "stale";
		stored.save();
		LoginInfo.Instance().doLogin_token(r);
		waitUntil(() -> r.done);
		assertNotNull(r.error);
		assertFalse(r.error.isEmpty());
	}

	/**
	 * Login delegate shared with BirthdayTest. done marks any answer, and error keeps the failure
	 * message until it is overwritten.
	 */
	static class Result implements ModelDelegates.LoginDelegate {
		boolean done;
		String error;

		@Override
		public void LoginDidSuccess() {
			done = true;
		}

		@Override
		public void LoginFailedWithError(String errormessage) {
			error = errormessage;
			done = true;
		}
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Compares class names, so a wrong screen fails before it is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next screen that act starts and checks it is cls. */
	private static Intent started(Activity act, Class<?> cls) {
		Intent[] next = new Intent[1];
		// Consumes one started intent and requires it to be cls. Any other screen started first
		// fails the assert.
		waitUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void pickBirthday(RegisterWithEmailActivity act, int year) {
		// On this screen a click, not a touch, opens the picker.
		act.findViewById(R.id.edtBdateDialog).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener fill the field before the next register click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int id) {
		// Resolves a string resource through the application context for comparing toasts and
		// extras.
		return CynoRenApplication.getAppContext().getResources().getString(id);
	}
}
