/*
 * Robolectric tests that follow each paid section from a registered user: home is opened first so
 * that its content file is stored, then sign taps, store dialogs and returned results are chained.
 * tapSign and forgetStarted empty the host's queue of started activities before each step, so
 * every started or startedForResult check sees only what that step opened. The store answers
 * unpaid until store.setUserPays(true), which lets one test cover both the refused and the paid
 * path. A WebView shadow declared here records POST bodies for the web section test, which alone
 * installs it.
 */
package com.cynoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.cynoren.Localstorage.LocalFile;
import com.cynoren.common.Utils;
import com.cynoren.dialog.Prediction_Dialog;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Predictions, web sections, tarot, compatibility and Ask Me from a stored user, credits bought first. */
public class SectionsTest extends AppTestBase {

	/** Robolectric's web view keeps no POST body; this one does. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until postUrl is called, and only the last call is kept.
		 */
		String postedUrl;
		byte[] posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			posted = postData;
		}
	}

	@Test
	public void predictionPurchaseThenCreditDialogWebViewAndMembershipOptions() {
		registerNewUser();
		// Opened only so that the content file is stored before the predictions screen reads its
		// texts.
		home();
		PredicitionSignsActivity signs = Robolectric.buildActivity(PredicitionSignsActivity.class).setup().get();

		// No credit, nothing bought yet: the package; the store answers unpaid.
		tapSign(signs, "0");
		PredictionPackageDialog pkg = startedForResult(signs, PredictionPackageDialog.class);
		// Read for "es", the language the app starts in, so the expected label matches the screen.
		String product = new LocalFile(pkg).getPredictionTxt("es");
		assertTrue(product.length() > 0);
		// The package label is the product name, a space, then the sign's name for "0".
		assertEquals(product + " " + Utils.getLanguageSignByNumber("0"), text(pkg.findViewById(R.id.txtNormal)));
		// The store is still unpaid, so the purchase screen returns cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy(signs, pkg, R.id.rl1, InAppPredictionActivity.class)).getResultCode());

		// Paid, the credit is spent on sign 0 through the credit dialog; held then, straight to the web view.
		store.setUserPays(true);
		tapSign(signs, "0");
		pkg = startedForResult(signs, PredictionPackageDialog.class);
		// Paid this time, the credit is stored, so the next tap on the same sign opens the credit
		// dialog.
		assertEquals(Activity.RESULT_OK, shadowOf(buy(signs, pkg, R.id.rl1, InAppPredictionActivity.class)).getResultCode());
		tapSign(signs, "0");
		Dialog dialog = creditDialog();
		assertEquals(Utils.getLanguageSignByNumber("0").toUpperCase(), text(dialog.findViewById(R.id.sign_title)));
		// The dialog shows the one credit just bought.
		assertEquals("1", text(dialog.findViewById(R.id.creditTxt)));
		dialog.findViewById(R.id.yesBtn).performClick();
		String url = started(WebviewActivity.class).getIntent().getStringExtra("section");
		assertTrue(url, url.contains("prediction/") && url.contains("/aries_"));
		tapSign(signs, "0");
		// Once the credit is spent on sign 0, the reading is held: a second tap opens the same URL
		// with no dialog.
		assertEquals(url, started(WebviewActivity.class).getIntent().getStringExtra("section"));

		// No credit left, bought before: the membership options.
		tapSign(signs, "2");
		// No credit plus an earlier purchase leads to the membership options rather than the
		// package dialog.
		PredictionMembershipDialog options = startedForResult(signs, PredictionMembershipDialog.class);
		options.findViewById(R.id.txtCancel).performClick();
		// Emptied before the cancel result is returned, so the null check below proves that the
		// cancel started nothing.
		forgetStarted(signs);
		returnResult(signs, options);
		assertNull(shadowOf(signs).peekNextStartedActivityForResult());
		tapSign(signs, "2");
		options = startedForResult(signs, PredictionMembershipDialog.class);
		// rl2 picks the membership product, which opens its own purchase screen once the result is
		// returned.
		options.findViewById(R.id.rl2).performClick();
		returnResult(signs, options);
		startedForResult(signs, InAppPredictionActivityMembership.class);
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webSectionFromHomePostsUserTokenSectionLanguage() {
		UserInfo user = registerNewUser();
		home().findViewById(R.id.rlMessage).performClick();
		WebviewActivity web = started(WebviewActivity.class);
		// Shadow.extract gives this test's shadow because @Config installed it for WebView.
		PostingWebView view = Shadow.extract(web.findViewById(R.id.webView1));
		assertEquals(web.getIntent().getStringExtra("url"), view.postedUrl);
		String posted = new String(view.posted);
		for (String param : new String[] { "user_id=" + user.id, "token_id=" + user.token, "section=messages",
				"language=" + web.getString(R.string.language_number) }) {
			// Padding the body with & on both sides makes each parameter match a whole field only:
			// user_id=12 cannot match inside &user_id=123&, and the first and last fields match as
			// well.
			assertTrue(posted, ("&" + posted + "&").contains("&" + param + "&"));
		}
		assertEquals(View.VISIBLE, web.findViewById(R.id.rlForMessage).getVisibility());
		web.findViewById(R.id.rlForMessage).performClick();
		// Tapping the message bar stores reflection = 1 on the Parse installation before the
		// message dialog appears.
		assertEquals(1, ParseInstallation.getCurrentInstallation().getInt("reflection"));
		assertEquals(web.getString(R.string.web_message), started(AllErrorDialog.class).getIntent().getStringExtra("error"));
	}

	@Test
	public void tarotPackageAtTheStorePriceBoughtThenReadingAfterOk() {
		registerNewUser();
		home().findViewById(R.id.rlTarot).performClick();
		TarotSignActivity signs = started(TarotSignActivity.class);

		// No credit: the package at the store's price; unpaid, the screen closes.
		tapSign(signs, "0");
		TarotGifActivity tarot = started(TarotGifActivity.class);
		TarotPackageDialog pkg = startedForResult(tarot, TarotPackageDialog.class);
		// The price comes from the store's SKU details, not from the app's texts.
		assertEquals("US$ 0.99", text(pkg.findViewById(R.id.txtPriceNormal)));
		InAppBillingActivity buying = buy(tarot, pkg, R.id.rl1, InAppBillingActivity.class);
		// The billing screen is told which section it is buying for.
		assertEquals("tarot", buying.getIntent().getStringExtra("section"));
		returnResult(tarot, buying);
		// An unpaid result closes the tarot screen.
		assertTrue(tarot.isFinishing());

		// Paid: after OK the credit is spent and the reading shows, again when the screen reopens.
		store.setUserPays(true);
		tapSign(signs, "0");
		TarotGifActivity paid = started(TarotGifActivity.class);
		// The same purchase as above, now paid; the returned result leads to an OK dialog before
		// the credit is spent.
		returnResult(paid, buy(paid, startedForResult(paid, TarotPackageDialog.class), R.id.rl1, InAppBillingActivity.class));
		LoginAllErrorDialog ok = startedForResult(paid, LoginAllErrorDialog.class);
		ok.findViewById(R.id.txtOkay).performClick();
		waitUntil(ok::isFinishing);
		returnResult(paid, ok);
		// The title and message are filled only after the OK is confirmed and its result returned.
		String title = text(paid.findViewById(R.id.txtTarot));
		assertTrue(title.length() > 0 && text(paid.findViewById(R.id.txtMessage)).length() > 0);

		// Cleared so that the null check below concerns only the reopened screen, which with the
		// reading held must show the same title and ask for no purchase.
		forgetStarted(paid);
		TarotGifActivity again = Robolectric.buildActivity(TarotGifActivity.class, paid.getIntent()).setup().get();
		waitUntil(() -> text(again.findViewById(R.id.txtTarot)).length() > 0);
		assertEquals(title, text(again.findViewById(R.id.txtTarot)));
		assertNull(shadowOf(again).peekNextStartedActivityForResult());
	}

	@Test
	public void compatibilityIsRefusedWithoutCredit() {
		registerNewUser();
		home().findViewById(R.id.rlCompatibility).performClick();
		CompatibilityActivity compat = started(CompatibilityActivity.class);
		tapSign(compat, "0");
		// Two signs are picked, 0 then 4; with no credit, the second pick ends in an OK dialog.
		tapSign(compat, "4");
		LoginAllErrorDialog ok = startedForResult(compat, LoginAllErrorDialog.class);
		ok.findViewById(R.id.txtOkay).performClick();
		waitUntil(ok::isFinishing);
		returnResult(compat, ok);
		// After the OK, the text area asks for credit and the result text stays empty.
		assertEquals(compat.getString(R.string.add_credit_dialog), text(compat.findViewById(R.id.txtcompatibiltytext)));
		assertEquals("", text(compat.findViewById(R.id.txtcompatibity)));
	}

	@Test
	public void askMeBuysAQuestionAtTheStorePriceThenSendsAndListsIt() {
		registerNewUser();
		home().findViewById(R.id.rlLinaCati).performClick(); // the user's sign is known
		AskMeActivity ask = started(AskMeActivity.class);
		// The label ends with the count; the leading space keeps a count of 10 from matching " 0".
		waitUntil(() -> text(ask.findViewById(R.id.txtAvailableCredits)).endsWith(" 0"));
		ask.findViewById(R.id.txtSend).performClick();
		// An empty question is refused before any purchase is offered.
		assertEquals(ask.getString(R.string.askme_warning), ShadowToast.getTextOfLatestToast());

		EditText question = ask.findViewById(R.id.edtQuestion);
		question.setText("¿Cuándo viajaré?");
		ask.findViewById(R.id.txtSend).performClick();
		// With text and no credit, sending opens the purchase choice for result.
		AskMeAllInApp choice = startedForResult(ask, AskMeAllInApp.class);
		assertEquals("US$ 0.99", text(choice.findViewById(R.id.txtPriceNormal)));
		// Both the single and the monthly row show the store's price.
		assertEquals("US$ 0.99", text(choice.findViewById(R.id.txtPriceMonth)));
		store.setUserPays(true);
		InAppBillingActivity buying = buy(ask, choice, R.id.rl1, InAppBillingActivity.class);
		// rl1 buys the single-question product id taken from the app's strings.
		assertEquals(ask.getString(R.string.ask_me_question_product_id), buying.getIntent().getStringExtra("sku"));
		returnResult(ask, buying);
		// The returned paid result adds one credit.
		waitUntil(() -> text(ask.findViewById(R.id.txtAvailableCredits)).endsWith(" 1"));

		ask.findViewById(R.id.txtSend).performClick();
		waitUntil(() -> text(ask.findViewById(R.id.txtAvailableCredits)).endsWith(" 0"));
		// Sending spends the credit and clears the field.
		assertEquals("", question.getText().toString());
		// A new screen must load the sent question back into its list.
		AskMeActivity reopened = Robolectric.buildActivity(AskMeActivity.class).setup().get();
		ListView list = reopened.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("¿Cuándo viajaré?", ((ChatInfo) list.getAdapter().getItem(0)).question);
		// getView with no recycled view shows that the row layout also prints the question.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("¿Cuándo viajaré?", text(row.findViewById(R.id.txtQuestion)));
	}

	@Test
	public void tokenErrorShowsTheErrorDialogAndLogsOut() {
		UserInfo user = registerNewUser();
		// Only the stored token changes; the next screen that calls the API must hit the token
		// error.
		user.token = "expired";
		try {
			user.save();
		} catch (Exception e) {
			// save declares a checked exception; wrapping it keeps the test method free of a
			// throws clause.
			throw new IllegalStateException(e);
		}
		Robolectric.buildActivity(TarotGifActivity.class, new Intent().putExtra("sign_number", "0")).setup();
		// Opening tarot hits the token error and shows the dialog in logout mode.
		assertTrue(started(AllErrorDialog.class).getIntent().getBooleanExtra("logout", false));

		Robolectric.buildActivity(AskMeActivity.class).setup();
		AllErrorDialog error = started(AllErrorDialog.class);
		error.findViewById(R.id.btnCont).performClick();
		started(LoginActivity.class);
		// Continue deletes the stored user and returns to the login screen.
		assertNull(UserInfo.getUserInfo());
	}

	private static Dialog creditDialog() {
		// Waits for the credit dialog itself, not just any dialog, and for it to be on screen.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Prediction_Dialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Home, with the content file in. */
	private static DrawerActivity home() {
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// Ready once the content file is saved and the tarot tile is in the layout.
		waitUntil(() -> new LocalFile(home).isAddedLocalFile() && home.findViewById(R.id.rlTarot) != null);
		return home;
	}

	/** Drops what was started so far. */
	private static void forgetStarted(Activity a) {
		// Each call removes the next queued start; the empty body repeats until the queue is
		// empty.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
	}

	private static void tapSign(Activity a, String sign) {
		// Emptied first so that callers read only what this tap started.
		forgetStarted(a);
		a.getWindow().getDecorView().findViewWithTag(sign).performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
