/*
 * Two tests of the token error path through the web API: one opens the error dialog from Utils and
 * follows its continue button to logout, the other logs out through LogoutInfo and then reuses the
 * ended token. The callbacks write into failure and loggedOut, which the tests poll with
 * waitUntil.
 */
package com.cynoren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynoren.app.AllErrorDialog;
import com.cynoren.app.AppTestBase;
import com.cynoren.app.LoginActivity;
import com.cynoren.app.R;
import com.cynoren.modellist.ChatList;
import com.cynoren.models.ChatInfo;
import com.cynoren.models.LogoutInfo;
import com.cynoren.models.ModelDelegates;
import com.cynoren.models.UserInfo;
import com.cynoren.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Token error -> error dialog -> logout -> entry screen; a token that a logout ended is refused. */
public class UtilsTest extends AppTestBase {

	/**
	 * Set by the failure callbacks; null means that no failure has come yet.
	 */
	private String failure;
	private boolean loggedOut;

	@Test
	public void tokenErrorDialogLogsOutToEntryScreen() {
		loginAs("ana@example.com", "secret");
		Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Utils.showErrorDialog(host);
		Intent shown = shadowOf(host).getNextStartedActivity();
		assertEquals(AllErrorDialog.class.getName(), shown.getComponent().getClassName());
		// The dialog receives the token error text and the logout flag in its extras.
		assertEquals(host.getString(R.string.login_token_error), shown.getStringExtra("error"));
		assertTrue(shown.getBooleanExtra("logout", false));

		// Built from the very intent that was started, so it sees the same extras.
		final AllErrorDialog dialog = Robolectric.buildActivity(AllErrorDialog.class, shown).setup().get();
		dialog.findViewById(R.id.btnCont).performClick();
		waitUntil(() -> dialog.isFinishing());
		Intent entry = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), entry.getComponent().getClassName());
		// CLEAR_TASK leaves the login screen as the only one after logout.
		assertTrue((entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(UserInfo.getUserInfo());
	}

	@Test
	public void tokenEndedByLogoutIsRefused() throws Exception {
		UserInfo ana = loginAs("ana@example.com", "secret");
		LogoutInfo.Instance().logout3Test(new ModelDelegates.UniversalDelegate() {
			@Override
			public void CallDidSuccess(ServiceResponse res) {
				loggedOut = true;
			}

			@Override
			public void CallFailedWithError(String errormessage) {
				failure = errormessage;
			}
		}, ana.token, ana.id);
		waitUntil(() -> loggedOut);
		// A successful logout also deletes the stored user.
		assertNull(UserInfo.getUserInfo());

		// The ended token is stored again by hand so that the next call sends it.
		UserInfo stale = new UserInfo();
		stale.id = ana.id;
		stale.token = ana.token;
		stale.save();
		ChatList.Instance().loadMyData(new ModelDelegates.ModelDelegate<ChatInfo>() {
			@Override
			public void ModelLoaded(ArrayList<ChatInfo> list) {
			}

			@Override
			public void ModelLoadFailedWithError(String errormessage) {
				failure = errormessage;
			}
		});
		waitUntil(() -> failure != null);
		// The server refuses it with code 1002, the same code ServiceHelperTest gets for the token
		// "expired".
		assertEquals("1002", failure);
	}
}
