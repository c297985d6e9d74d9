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

/** Issues 8-10: predictions, web sections, tarot, compatibility and Ask Me from a stored user. */
public class SectionsTest extends AppTestBase {

	/** Robolectric's web view keeps no POST body; this one does. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			posted = postData;
		}
	}

	@Test
	public void predictionWebViewCreditDialogAndPurchaseOptions() {
		registerNewUser();
		home();
		PredicitionSignsActivity signs = Robolectric.buildActivity(PredicitionSignsActivity.class).setup().get();
		tapSign(signs, "0");
		Dialog dialog = creditDialog();
		assertEquals(Utils.getLanguageSignByNumber("0").toUpperCase(), text(dialog.findViewById(R.id.sign_title)));
		assertEquals("1", text(dialog.findViewById(R.id.creditTxt)));
		dialog.findViewById(R.id.yesBtn).performClick();
		String url = started(WebviewActivity.class).getIntent().getStringExtra("section");
		assertTrue(url, url.contains("prediction/") && url.contains("/aries_"));
		tapSign(signs, "0"); // held now: straight to the web view
		assertEquals(url, started(WebviewActivity.class).getIntent().getStringExtra("section"));

		// No credit, nothing bought yet: the package; the store answers unpaid.
		tapSign(signs, "1");
		PredictionPackageDialog pkg = startedForResult(signs, PredictionPackageDialog.class);
		String product = new LocalFile(pkg).getPredictionTxt("es");
		assertTrue(product.length() > 0);
		assertEquals(product + " " + Utils.getLanguageSignByNumber("1"), text(pkg.findViewById(R.id.txtNormal)));
		pkg.findViewById(R.id.rl1).performClick();
		returnResult(signs, pkg);
		InAppPredictionActivity buying = startedForResult(signs, InAppPredictionActivity.class);
		answerBuyScreen(buying);
		assertTrue(buying.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buying).getResultCode());

		// Paid, the credit is spent on sign 1; with none left the membership is offered.
		store.setUserPays(true);
		tapSign(signs, "1");
		pkg = startedForResult(signs, PredictionPackageDialog.class);
		pkg.findViewById(R.id.rl1).performClick();
		returnResult(signs, pkg);
		buying = startedForResult(signs, InAppPredictionActivity.class);
		answerBuyScreen(buying);
		waitUntil(buying::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(buying).getResultCode());
		tapSign(signs, "1");
		creditDialog().findViewById(R.id.yesBtn).performClick();
		started(WebviewActivity.class);
		tapSign(signs, "2");
		PredictionMembershipDialog options = startedForResult(signs, PredictionMembershipDialog.class);
		options.findViewById(R.id.txtCancel).performClick();
		forgetStarted(signs);
		returnResult(signs, options);
		assertNull(shadowOf(signs).peekNextStartedActivityForResult());
		tapSign(signs, "2");
		options = startedForResult(signs, PredictionMembershipDialog.class);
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
		PostingWebView view = Shadow.extract(web.findViewById(R.id.webView1));
		assertEquals(web.getIntent().getStringExtra("url"), view.postedUrl);
		String posted = new String(view.posted);
		for (String param : new String[] { "user_id=" + user.id, "token_id=" + user.token, "section=messages",
				"language=" + web.getString(R.string.language_number) }) {
			assertTrue(posted, ("&" + posted + "&").contains("&" + param + "&"));
		}
		assertEquals(View.VISIBLE, web.findViewById(R.id.rlForMessage).getVisibility());
		web.findViewById(R.id.rlForMessage).performClick();
		assertEquals(1, ParseInstallation.getCurrentInstallation().getInt("reflection"));
		assertEquals(web.getString(R.string.web_message), started(AllErrorDialog.class).getIntent().getStringExtra("error"));
	}

	@Test
	public void tarotReadingAfterOkAndPackageWithoutCredit() {
		registerNewUser();
		home().findViewById(R.id.rlTarot).performClick();
		TarotSignActivity signs = started(TarotSignActivity.class);
		tapSign(signs, "0");
		TarotGifActivity tarot = started(TarotGifActivity.class);
		LoginAllErrorDialog ok = startedForResult(tarot, LoginAllErrorDialog.class);
		ok.findViewById(R.id.txtOkay).performClick();
		waitUntil(ok::isFinishing);
		returnResult(tarot, ok);
		String title = text(tarot.findViewById(R.id.txtTarot));
		assertTrue(title.length() > 0 && text(tarot.findViewById(R.id.txtMessage)).length() > 0);

		forgetStarted(tarot);
		TarotGifActivity again = Robolectric.buildActivity(TarotGifActivity.class, tarot.getIntent()).setup().get();
		waitUntil(() -> text(again.findViewById(R.id.txtTarot)).length() > 0);
		assertEquals(title, text(again.findViewById(R.id.txtTarot)));
		assertNull(shadowOf(again).peekNextStartedActivityForResult());

		tapSign(signs, "1");
		TarotGifActivity other = started(TarotGifActivity.class);
		TarotPackageDialog pkg = startedForResult(other, TarotPackageDialog.class);
		pkg.findViewById(R.id.rl1).performClick();
		returnResult(other, pkg);
		InAppBillingActivity buying = startedForResult(other, InAppBillingActivity.class);
		assertEquals("tarot", buying.getIntent().getStringExtra("section"));
		answerBuyScreen(buying);
		returnResult(other, buying);
		assertTrue(other.isFinishing());
	}

	@Test
	public void compatibilityLevelAndTextThenRefusalWithoutCredit() {
		registerNewUser();
		home().findViewById(R.id.rlCompatibility).performClick();
		CompatibilityActivity compat = started(CompatibilityActivity.class);
		tapSign(compat, "0");
		tapSign(compat, "4");
		LoginAllErrorDialog ok = startedForResult(compat, LoginAllErrorDialog.class);
		ok.findViewById(R.id.txtOkay).performClick();
		waitUntil(ok::isFinishing);
		returnResult(compat, ok);
		assertEquals(compat.getString(R.string.compatibility_result, 5), text(compat.findViewById(R.id.txtcompatibity)));
		assertTrue(text(compat.findViewById(R.id.txtcompatibiltytext)).startsWith("Aries y Leo"));

		tapSign(compat, "1");
		tapSign(compat, "2");
		ok = startedForResult(compat, LoginAllErrorDialog.class);
		ok.findViewById(R.id.txtOkay).performClick();
		waitUntil(ok::isFinishing);
		returnResult(compat, ok);
		assertEquals(compat.getString(R.string.add_credit_dialog), text(compat.findViewById(R.id.txtcompatibiltytext)));
		assertEquals("", text(compat.findViewById(R.id.txtcompatibity)));
	}

	@Test
	public void askMeListsSendsAndOffersPurchaseWithoutCredit() {
		registerNewUser();
		home().findViewById(R.id.rlLinaCati).performClick(); // the user's sign is known
		AskMeActivity ask = started(AskMeActivity.class);
		waitUntil(() -> text(ask.findViewById(R.id.txtAvailableCredits)).endsWith(" 1"));
		ask.findViewById(R.id.txtSend).performClick();
		assertEquals(ask.getString(R.string.askme_warning), ShadowToast.getTextOfLatestToast());

		EditText question = ask.findViewById(R.id.edtQuestion);
		question.setText("¿Cuándo viajaré?");
		ask.findViewById(R.id.txtSend).performClick();
		waitUntil(() -> text(ask.findViewById(R.id.txtAvailableCredits)).endsWith(" 0"));
		assertEquals("", question.getText().toString());
		AskMeActivity reopened = Robolectric.buildActivity(AskMeActivity.class).setup().get();
		ListView list = reopened.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("¿Cuándo viajaré?", ((ChatInfo) list.getAdapter().getItem(0)).question);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("¿Cuándo viajaré?", text(row.findViewById(R.id.txtQuestion)));

		question.setText("¿Y el amor?");
		ask.findViewById(R.id.txtSend).performClick();
		AskMeAllInApp choice = startedForResult(ask, AskMeAllInApp.class);
		choice.findViewById(R.id.rl2).performClick();
		returnResult(ask, choice);
		InAppBillingActivity buying = startedForResult(ask, InAppBillingActivity.class);
		assertEquals(ask.getString(R.string.ask_me_question3_product_id), buying.getIntent().getStringExtra("sku"));
		answerBuyScreen(buying);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buying).getResultCode());
	}

	@Test
	public void tokenErrorShowsTheErrorDialogAndLogsOut() {
		UserInfo user = registerNewUser();
		user.token = "expired";
		try {
			user.save();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Robolectric.buildActivity(TarotGifActivity.class, new Intent().putExtra("sign_number", "0")).setup();
		assertTrue(started(AllErrorDialog.class).getIntent().getBooleanExtra("logout", false));

		Robolectric.buildActivity(AskMeActivity.class).setup();
		AllErrorDialog error = started(AllErrorDialog.class);
		error.findViewById(R.id.btnCont).performClick();
		started(LoginActivity.class);
		assertNull(UserInfo.getUserInfo());
	}

	private static Dialog creditDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Prediction_Dialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Home, with the content file in. */
	private static DrawerActivity home() {
		DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		waitUntil(() -> new LocalFile(home).isAddedLocalFile() && home.findViewById(R.id.rlTarot) != null);
		return home;
	}

	/** Drops what was started so far. */
	private static void forgetStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
	}

	private static void tapSign(Activity a, String sign) {
		forgetStarted(a);
		a.getWindow().getDecorView().findViewWithTag(sign).performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
